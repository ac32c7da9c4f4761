/*
 * Holds one app user: ids, login token, name and contact details, profile image, timezone, roles,
 * device, company, primary trade, plans and web page figures. Some fields can be read and set,
 * others only set or only read, so which direction a field is used in depends on whether a getter
 * or a setter is shown for it.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.Role;

import java.util.List;
import java.util.Set;

/**
 * User of the app, as pinged, signed up or updated.
 */
public class UserVo extends BaseVo {

	/**
	 * authUserId can be read and set; ownerUserId has only a getter here.
	 */
	private Long authUserId;
	private Long ownerUserId;
	private String userName;
	/**
	 * Write-only here: it can be set but there is no getter for it in this class.
	 */
	private String token;
	private String firstName;
	private String lastName;
	private String email;
	private String mobileNumber;
	private String profileImage;
	private String timezone;
	private String referredBy;
	/**
	 * roles, deviceInfo and referredBy can only be set, not read back, through this class.
	 */
	private Set<Role> roles;
	private DeviceInfoVo deviceInfo;
	/**
	 * Has a getter only, so it stays at Java's default of false unless set by code that fills
	 * fields directly.
	 */
	private boolean loggedIn;
	private CompanyVo company;
	private TradeVo primaryTrade;
	/**
	 * plans, proPageUrl and websiteViewCount can only be read here.
	 */
	private List<PlanVo> plans;
	private String proPageUrl;
	/**
	 * A String, not a number, so it must be parsed before any arithmetic.
	 */
	private String websiteViewCount;

	public Long getAuthUserId() {
		return authUserId;
	}

	public void setAuthUserId(Long authUserId) {
		this.authUserId = authUserId;
	}

	public Long getOwnerUserId() {
		return ownerUserId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setToken(String token) {
		this.token = token;
	}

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

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setReferredBy(String referredBy) {
		this.referredBy = referredBy;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	public void setDeviceInfo(DeviceInfoVo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public boolean getLoggedIn() {
		return loggedIn;
	}

	public CompanyVo getCompany() {
		return company;
	}

	public void setCompany(CompanyVo company) {
		this.company = company;
	}

	public TradeVo getPrimaryTrade() {
		return primaryTrade;
	}

	public void setPrimaryTrade(TradeVo primaryTrade) {
		this.primaryTrade = primaryTrade;
	}

	public List<PlanVo> getPlans() {
		return plans;
	}

	public String getProPageUrl() {
		return proPageUrl;
	}

	public String getWebsiteViewCount() {
		return websiteViewCount;
	}

}
