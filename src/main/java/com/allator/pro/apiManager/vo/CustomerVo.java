/*
 * Customer record built on BaseVo, with getters and setters for name, contact, description and
 * address, plus a subject and two notification flags that can only be set.
 */
package com.allator.pro.apiManager.vo;

/**
 * Customer of a pro.
 */
public class CustomerVo extends BaseVo {

	private String firstName;
	private String lastName;
	private String email;
	private String mobileNumber;
	private String description;
	/**
	 * The given AddressVo is stored itself, not copied, so edits made through another holder of it
	 * also change this customer's address.
	 */
	private AddressVo address;
	/**
	 * Boxed, so it stays null unless setSubject is called.
	 */
	private Long subject;
	/**
	 * Primitive flags, so both read false until set to true.
	 */
	private boolean sendMail;
	private boolean sendSms;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AddressVo getAddress() {
		return address;
	}

	public void setAddress(AddressVo address) {
		this.address = address;
	}

	public void setSubject(Long subject) {
		this.subject = subject;
	}

	public void setSendMail(boolean sendMail) {
		this.sendMail = sendMail;
	}

	public void setSendSms(boolean sendSms) {
		this.sendSms = sendSms;
	}

}
