/*
 * Holds the stored values of a saved invoice line: name, description, item type and its money
 * figures. It has getters only, so its fields are filled by whatever builds the object, not
 * through this class.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.QuoteItemType;

/**
 * Saved invoice line; its values are copied into a new QuoteItemVo.
 */
public class SavedItemVo extends BaseVo {

	private String name;
	private String description;
	private QuoteItemType type;
	/**
	 * Every figure is a boxed Double and may be null, so a caller doing arithmetic on it must
	 * check first.
	 */
	private Double amount;
	private Double quantity;
	private Double discount;
	private Double discountAmount;
	private Double tax;
	private Double taxAmount;
	private Double chargePercentage;
	/**
	 * Each charge, tax and discount comes as both a percentage or rate and an amount, and both are
	 * read as stored, with nothing here recomputing one from the other.
	 */
	private Double chargeAmount;
	private Double payableAmount;
	private Double total;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public QuoteItemType getType() {
		return type;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getQuantity() {
		return quantity;
	}

	public Double getDiscount() {
		return discount;
	}

	public Double getDiscountAmount() {
		return discountAmount;
	}

	public Double getTax() {
		return tax;
	}

	public Double getTaxAmount() {
		return taxAmount;
	}

	public Double getChargePercentage() {
		return chargePercentage;
	}

	public Double getChargeAmount() {
		return chargeAmount;
	}

	public Double getPayableAmount() {
		return payableAmount;
	}

	public Double getTotal() {
		return total;
	}

}
