/*
 * Broadcast message record in which only message has a getter; user, address, service, action and
 * product can only be set.
 */
package com.allator.pro.apiManager.vo;

/**
 * Broadcast message of a pro about a service near an address.
 */
public class BroadcastVo {

	private String message;
	private UserVo user;
	private AddressVo address;
	/**
	 * These are plain strings, not enums, so any value a caller sets is kept unchecked.
	 */
	private String service;
	private String action;
	private String product;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUser(UserVo user) {
		this.user = user;
	}

	public void setAddress(AddressVo address) {
		this.address = address;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setProduct(String product) {
		this.product = product;
	}

}
