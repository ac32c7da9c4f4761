/*
 * Serializable plan tier with a mode, a min-to-max range, a unit name and monthly and annual
 * prices; only min and max can be set.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.PlanTierMode;

import java.io.Serializable;

/**
 * Price tier of a plan, e.g. a range of employees.
 */
public class PlanTierVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private PlanTierMode mode;
	/**
	 * Boxed, so either bound may be null; int m = tier.getMax() throws NullPointerException when
	 * max is null.
	 */
	private Integer min;
	private Integer max;
	private String unitName;
	private Double monthlyPrice;
	/**
	 * Stored apart from monthlyPrice, and nothing here derives one from the other.
	 */
	private Double annualyPrice;

	public PlanTierMode getMode() {
		return mode;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public String getUnitName() {
		return unitName;
	}

	public Double getMonthlyPrice() {
		return monthlyPrice;
	}

	public Double getAnnualyPrice() {
		return annualyPrice;
	}

}
