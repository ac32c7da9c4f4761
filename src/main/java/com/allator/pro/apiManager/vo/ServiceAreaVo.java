package com.allator.pro.apiManager.vo;

/**
 * Area a pro serves, given by an address.
 */
public class ServiceAreaVo extends BaseVo {

	private AddressVo address;
	private UserVo user;

	public AddressVo getAddress() {
		return address;
	}

	public void setAddress(AddressVo address) {
		this.address = address;
	}

	public void setUser(UserVo user) {
		this.user = user;
	}

}
