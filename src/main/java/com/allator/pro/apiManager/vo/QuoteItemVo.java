/*
 * Line item on BaseVo holding a name, description, type, unit amount and quantity, paired rate and
 * amount fields for discount, tax and charge, and a payable amount. All are stored as given; no
 * method computes one from another.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.QuoteItemType;

/**
 * Line of a quote or invoice.
 */
public class QuoteItemVo extends BaseVo {

	private String name;
	private String description;
	private QuoteItemType type;
	/**
	 * Boxed Doubles read null until set; unboxing one, as in double a = item.getAmount(), throws
	 * NullPointerException when it is null.
	 */
	private Double amount;
	private Double quantity;
	/**
	 * Setting discount leaves discountAmount unchanged, and the same holds for tax against
	 * taxAmount and for chargePercentage against chargeAmount.
	 */
	private Double discount;
	private Double discountAmount;
	private Double tax;
	private Double taxAmount;
	private Double chargePercentage;
	private Double chargeAmount;
	private Double payableAmount;
	/**
	 * A primitive double, so it reads 0.0 when never set, and an unset total cannot be told apart
	 * from a zero one; setting amount to 100 and quantity to 2 does not change it.
	 */
	private double total;
	/**
	 * A boxed Boolean with three states; if (item.getDeleted()) throws NullPointerException when
	 * it is null.
	 */
	private Boolean deleted;
	/**
	 * Both can only be set; saveItem reads false unless set to true.
	 */
	private Long savedItemId;
	private boolean saveItem;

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

	public QuoteItemType getType() {
		return type;
	}

	public void setType(QuoteItemType type) {
		this.type = type;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public Double getTax() {
		return tax;
	}

	public void setTax(Double tax) {
		this.tax = tax;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Double getChargePercentage() {
		return chargePercentage;
	}

	public void setChargePercentage(Double chargePercentage) {
		this.chargePercentage = chargePercentage;
	}

	public void setChargeAmount(Double chargeAmount) {
		this.chargeAmount = chargeAmount;
	}

	public void setPayableAmount(Double payableAmount) {
		this.payableAmount = payableAmount;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public void setSavedItemId(Long savedItemId) {
		this.savedItemId = savedItemId;
	}

	public void setSaveItem(boolean saveItem) {
		this.saveItem = saveItem;
	}

}
