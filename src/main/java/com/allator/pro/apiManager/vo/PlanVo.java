/*
 * Holds one subscription plan's data: monthly and annual prices with an annual discount, a list of
 * detail lines, a plan identifier for each billing period, ordering, priority and colour values,
 * and the subscriber's coupon, subscription, trial, expiry, card, unit and tier fields. Apart from
 * addDetail and toString, each method only reads or writes one field, so no rule links one field
 * to another. Every field is a boxed or reference type, so any of them can be null when not set.
 */
package com.allator.pro.apiManager.vo;

import java.util.ArrayList;
import java.util.List;

public class PlanVo extends BaseVo{
	private String name;
	private String description;
	/**
	 * Boxed Double, so a price can be null; unboxing a null price into a double throws a
	 * NullPointerException.
	 */
	private Double monthlyPrice;
	private Double annualyPrice;
	private Double annualDiscount;
	/**
	 * Null until setDetails or addDetail is called; setDetails keeps the caller's list reference,
	 * so later changes to that list show up here.
	 */
	private List<String> details;
	private String stripeMonthlyPlan;
	private String stripeAnnualPlan;
	private Integer planOrder;
	private Boolean active;
	private Boolean monthlyPlan;
	private String coupon;
	private String subscrptionId;
	private Boolean trial;
	/**
	 * Timestamps are stored as given; nothing here converts or checks them against trailEndsOn or
	 * expiresOn.
	 */
	private Long trailStartedOn;
	private Long trailEndsOn;
	private Long expiresOn;
	private String colorCode;
	private Integer priority;
	private String cardId;
	private Integer numberOfUnits;
	/**
	 * Kept as the caller's list reference, with no copy and no null check.
	 */
	private List<PlanTierVo> tiers;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Double getMonthlyPrice() {
		return monthlyPrice;
	}

	public void setMonthlyPrice(Double monthlyPrice) {
		this.monthlyPrice = monthlyPrice;
	}

	public Double getAnnualyPrice() {
		return annualyPrice;
	}

	public void setAnnualyPrice(Double annualyPrice) {
		this.annualyPrice = annualyPrice;
	}

	public Double getAnnualDiscount() {
		return annualDiscount;
	}

	public void setAnnualDiscount(Double annualDiscount) {
		this.annualDiscount = annualDiscount;
	}

	public List<String> getDetails() {
		return details;
	}

	public void setDetails(List<String> details) {
		this.details = details;
	}

	public Integer getPlanOrder() {
		return planOrder;
	}

	public void setPlanOrder(Integer planOrder) {
		this.planOrder = planOrder;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	/**
	 * Creates the list on first use, so on a new object addDetail("a") leaves details as ["a"]. A
	 * list passed to setDetails must support add, or this call throws.
	 */
	public void addDetail(String detail) {
		if(details==null)
			details = new ArrayList<>();
		details.add(detail);
	}

	public String getStripeMonthlyPlan() {
		return stripeMonthlyPlan;
	}

	public void setStripeMonthlyPlan(String stripeMonthlyPlan) {
		this.stripeMonthlyPlan = stripeMonthlyPlan;
	}

	public String getStripeAnnualPlan() {
		return stripeAnnualPlan;
	}

	public void setStripeAnnualPlan(String stripeAnnualPlan) {
		this.stripeAnnualPlan = stripeAnnualPlan;
	}

	public Boolean getMonthlyPlan() {
		return monthlyPlan;
	}

	public void setMonthlyPlan(Boolean monthlyPlan) {
		this.monthlyPlan = monthlyPlan;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getSubscrptionId() {
		return subscrptionId;
	}

	public void setSubscrptionId(String subscrptionId) {
		this.subscrptionId = subscrptionId;
	}

	public Boolean getTrial() {
		return trial;
	}

	public void setTrial(Boolean trial) {
		this.trial = trial;
	}

	public Long getTrailStartedOn() {
		return trailStartedOn;
	}

	public void setTrailStartedOn(Long trailStartedOn) {
		this.trailStartedOn = trailStartedOn;
	}

	public Long getTrailEndsOn() {
		return trailEndsOn;
	}

	public void setTrailEndsOn(Long trailEndsOn) {
		this.trailEndsOn = trailEndsOn;
	}

	public Long getExpiresOn() {
		return expiresOn;
	}

	public void setExpiresOn(Long expiresOn) {
		this.expiresOn = expiresOn;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	@Override
	public String toString() {
		// Builds a bracketed summary by string concatenation; null fields print as "null" and
		// details prints through List.toString.
		return "PlanVo [name=" + name + ", description=" + description + ", monthlyPrice=" + monthlyPrice
				+ ", annualyPrice=" + annualyPrice + ", annualDiscount=" + annualDiscount + ", details=" + details
				+ ", stripeMonthlyPlan=" + stripeMonthlyPlan + ", stripeAnnualPlan=" + stripeAnnualPlan
				+ ", planOrder=" + planOrder + ", active=" + active + ", monthlyPlan=" + monthlyPlan + ", coupon="
				+ coupon + ", subscrptionId=" + subscrptionId + ", trial=" + trial + ", trailStartedOn="
				+ trailStartedOn + ", trailEndsOn=" + trailEndsOn + ", expiresOn=" + expiresOn + ", colorCode=" + colorCode
				+ ", priority=" + priority + ", cardId=" + cardId + "]";
	}

	public Integer getNumberOfUnits() {
		return numberOfUnits;
	}

	public void setNumberOfUnits(Integer numberOfUnits) {
		this.numberOfUnits = numberOfUnits;
	}

	public List<PlanTierVo> getTiers() {
		return tiers;
	}

	public void setTiers(List<PlanTierVo> tiers) {
		this.tiers = tiers;
	}
}
