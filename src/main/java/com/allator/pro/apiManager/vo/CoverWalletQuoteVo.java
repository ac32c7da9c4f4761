/*
 * Adds a contact email and phone number to BaseVo's id and times; it is Serializable through
 * BaseVo, and every field reads null until set.
 */
package com.allator.pro.apiManager.vo;

/**
 * CoverWallet quote request saved for the user.
 */
public class CoverWalletQuoteVo extends BaseVo {

	private String email;
	private String phoneNumber;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
