/*
 * Carries authentication data on top of the fields inherited from UserVo: a user name, token,
 * AuthenticateType, device details, tenant and franchise links, and subscription terms. Each
 * getter returns its field as stored and each setter assigns its argument, with no checks and no
 * derived values. It declares Serializable itself.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.AuthenticateType;

import java.io.Serializable;

public class AuthenticateVo extends UserVo implements Serializable {

	/**
	 * A fixed serialization id keeps serialized forms readable across field changes that Java
	 * serialization treats as compatible, as long as this value is kept.
	 */
	private static final long serialVersionUID = -8313487661159671233L;

	private String userName;
	private String token;
	private AuthenticateType type;
	private DeviceInfoVo deviceInfo;
	private String tenantId;
	/**
	 * Starts as true rather than null. Only an explicit setSubscriptionRequired call, with false
	 * or null, changes it.
	 */
	private Boolean subscriptionRequired = true;
	private UserVo franchise;
	private Double subscriptionAmount;
	private Long mtdmTenantUserId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public AuthenticateType getType() {
		return type;
	}

	public void setType(AuthenticateType type) {
		this.type = type;
	}

	public DeviceInfoVo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfoVo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Boolean getSubscriptionRequired() {
		return subscriptionRequired;
	}

	public void setSubscriptionRequired(Boolean subscriptionRequired) {
		this.subscriptionRequired = subscriptionRequired;
	}

	public UserVo getFranchise() {
		return franchise;
	}

	public void setFranchise(UserVo franchise) {
		this.franchise = franchise;
	}

	public Double getSubscriptionAmount() {
		return subscriptionAmount;
	}

	public void setSubscriptionAmount(Double subscriptionAmount) {
		this.subscriptionAmount = subscriptionAmount;
	}

	public Long getMtdmTenantUserId() {
		return mtdmTenantUserId;
	}

	public void setMtdmTenantUserId(Long mtdmTenantUserId) {
		this.mtdmTenantUserId = mtdmTenantUserId;
	}
}
