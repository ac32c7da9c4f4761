/*
 * Record on BaseVo holding the type, status and app type; the job, sender, receiver and address;
 * the template and due date; a list of QuoteItemVo lines; and the totals. Every amount is a boxed
 * Double stored as given, so each total is whatever a caller set and is never derived from the
 * items. appType, sender, receiverEmails and address can only be set.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.AppType;
import com.allator.pro.apiManager.enums.QuoteStatus;
import com.allator.pro.apiManager.enums.QuoteType;

import java.util.List;

/**
 * Quote or invoice (told apart by type).
 */
public class QuoteVo extends BaseVo {

	/**
	 * Enums that are null until set; a switch on getType() throws NullPointerException when type
	 * is unset.
	 */
	private QuoteType type;
	private QuoteStatus status;
	private AppType appType;
	/**
	 * Boxed, so a quote with no job reads null here.
	 */
	private Long jobId;
	private String description;
	private UserVo sender;
	private CustomerVo receiver;
	/**
	 * A single string held apart from the receiver's own email; nothing here splits it or keeps
	 * the two in step.
	 */
	private String receiverEmails;
	private AddressVo address;
	private InvoiceTemplateVo template;
	/**
	 * A boxed Long that is null until set.
	 */
	private Long dueDate;
	/**
	 * setItems stores the caller's list, so a line added to that list later also appears here.
	 */
	private List<QuoteItemVo> items;
	/**
	 * None of these is computed: with two items worth 200 in all, total still reads null until
	 * setTotal(200.0) is called, and finalTotal stays as set whatever discountAmount or taxAmount
	 * become.
	 */
	private Double total;
	/**
	 * discountPercentage and discountAmount are independent, like tax and taxAmount; setting one
	 * leaves its partner unchanged.
	 */
	private Double discountPercentage;
	private Double discountAmount;
	private Double tax;
	private Double taxAmount;
	private Double finalTotal;
	private Double chargeAmount;
	private Double payableAmount;
	/**
	 * Separate from payableAmount; no remaining balance is worked out here.
	 */
	private Double amountPaid;

	public QuoteType getType() {
		return type;
	}

	public void setType(QuoteType type) {
		this.type = type;
	}

	public QuoteStatus getStatus() {
		return status;
	}

	public void setStatus(QuoteStatus status) {
		this.status = status;
	}

	public void setAppType(AppType appType) {
		this.appType = appType;
	}

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSender(UserVo sender) {
		this.sender = sender;
	}

	public CustomerVo getReceiver() {
		return receiver;
	}

	public void setReceiver(CustomerVo receiver) {
		this.receiver = receiver;
	}

	public void setReceiverEmails(String receiverEmails) {
		this.receiverEmails = receiverEmails;
	}

	public void setAddress(AddressVo address) {
		this.address = address;
	}

	public InvoiceTemplateVo getTemplate() {
		return template;
	}

	public void setTemplate(InvoiceTemplateVo template) {
		this.template = template;
	}

	public Long getDueDate() {
		return dueDate;
	}

	public void setDueDate(Long dueDate) {
		this.dueDate = dueDate;
	}

	public List<QuoteItemVo> getItems() {
		return items;
	}

	public void setItems(List<QuoteItemVo> items) {
		this.items = items;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public Double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(Double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public Double getDiscountAmount() {
		return discountAmount;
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

	public Double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Double getFinalTotal() {
		return finalTotal;
	}

	public void setFinalTotal(Double finalTotal) {
		this.finalTotal = finalTotal;
	}

	public Double getChargeAmount() {
		return chargeAmount;
	}

	public void setChargeAmount(Double chargeAmount) {
		this.chargeAmount = chargeAmount;
	}

	public Double getPayableAmount() {
		return payableAmount;
	}

	public void setPayableAmount(Double payableAmount) {
		this.payableAmount = payableAmount;
	}

	public Double getAmountPaid() {
		return amountPaid;
	}

	public void setAmountPaid(Double amountPaid) {
		this.amountPaid = amountPaid;
	}

}
