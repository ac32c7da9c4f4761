package com.allator.pro.apiManager.vo;

/**
 * Result of a coupon check; the id is the coupon code id of the payment provider.
 */
public class CouponVo {

	private String id;
	private Boolean valid;
	private Double percentOff;
	private Double amount;

	public String getId() {
		return id;
	}

	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	public Double getPercentOff() {
		return percentOff;
	}

	public Double getAmount() {
		return amount;
	}

}
