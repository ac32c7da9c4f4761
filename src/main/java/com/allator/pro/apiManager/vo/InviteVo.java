/*
 * Invitation record in which name, email and mobile number can be read and set, the invite type
 * can only be set, and the status and user can only be read.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.InviteType;

/**
 * Invitation of an employee; user is set once the invite is joined.
 */
public class InviteVo {

	private String firstName;
	private String lastName;
	private String email;
	private String mobileNumber;
	private InviteType inviteType;
	/**
	 * No import names InviteStatus, so it resolves to a type in this same package, unlike
	 * InviteType, which comes from the enums package.
	 */
	private InviteStatus inviteStatus;
	private UserVo user;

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

	public void setInviteType(InviteType inviteType) {
		this.inviteType = inviteType;
	}

	public InviteStatus getInviteStatus() {
		return inviteStatus;
	}

	public UserVo getUser() {
		return user;
	}

}
