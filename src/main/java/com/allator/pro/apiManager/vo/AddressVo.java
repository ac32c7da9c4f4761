/*
 * Mutable postal-address record with getters and setters for its text parts; country and location
 * can be set but have no getter here. It is Serializable, and so is its LocationVo, so an address
 * travels intact inside the BaseVo records that hold one.
 */
package com.allator.pro.apiManager.vo;

import java.io.Serializable;

/**
 * Postal address, optionally with a map location.
 */
public class AddressVo implements Serializable {

	/**
	 * A fixed id lets Java serialization accept older streams after compatible field changes,
	 * instead of failing on a computed mismatch.
	 */
	private static final long serialVersionUID = 1L;

	private String line1;
	private String line2;
	private String city;
	private String state;
	private String zipCode;
	private String country;
	/**
	 * Kept apart from the parts above, and no setter rebuilds it, so changing city leaves
	 * displayAddress as it was.
	 */
	private String displayAddress;
	private LocationVo location;

	public String getLine1() {
		return line1;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public String getLine2() {
		return line2;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDisplayAddress() {
		return displayAddress;
	}

	public void setDisplayAddress(String displayAddress) {
		this.displayAddress = displayAddress;
	}

	public void setLocation(LocationVo location) {
		this.location = location;
	}

}
