/*
 * Write-only address: each of its five fields has a setter and none has a getter. Its underscore
 * names differ from AddressVo's line1, line2 and zipCode, so filling it from an address means
 * mapping each field by hand.
 */
package com.allator.pro.apiManager.vo;

/**
 * CoverWallet business location; the field names are CoverWallet's own.
 */
public class CWLocationVo {

	private String street_line1;
	private String street_line2;
	private String city;
	private String state;
	private String zip_code;

	public void setStreet_line1(String street_line1) {
		this.street_line1 = street_line1;
	}

	public void setStreet_line2(String street_line2) {
		this.street_line2 = street_line2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

}
