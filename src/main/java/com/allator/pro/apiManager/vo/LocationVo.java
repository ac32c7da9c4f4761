/*
 * Serializable coordinate pair that can only be set; as strings the values keep their exact text,
 * such as "12.50", with no floating-point rounding.
 */
package com.allator.pro.apiManager.vo;

import java.io.Serializable;

/**
 * Latitude and longitude, as strings.
 */
public class LocationVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lat;
	private String lng;

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

}
