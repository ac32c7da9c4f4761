/*
 * Serializable, write-only device description: every field has a setter and none has a getter, so
 * nothing in this class reads them back.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.DeviceType;

import java.io.Serializable;

/**
 * Device details sent at sign-up, sign-in and ping.
 */
public class DeviceInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deviceId;
	private String deviceToken;
	/**
	 * An enum that is null until set.
	 */
	private DeviceType deviceType;
	private String name;
	private String make;
	private String model;
	private String osVersion;
	/**
	 * Primitive ints read 0 when unset. Nothing here derives pixels from height and width or
	 * checks them against each other; each holds exactly what its setter received.
	 */
	private int height;
	private int width;
	private int pixels;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setPixels(int pixels) {
		this.pixels = pixels;
	}

}
