/*
 * Holds the contact details of the person behind a review and can be serialized. Names and
 * customerId can be read back; userId, email and mobileNumber can only be set through this class.
 */
package com.allator.pro.apiManager.vo;

import java.io.Serializable;

/**
 * Person a review is from.
 */
public class ReviewerVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Two separate ids; customerId can be read back, userId can only be set here.
	 */
	private Long customerId;
	private Long userId;
	private String firstName;
	private String lastName;
	private String email;
	private String mobileNumber;

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

}
