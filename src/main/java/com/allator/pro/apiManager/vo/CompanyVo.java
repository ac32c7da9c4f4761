/*
 * Holds a company profile on top of BaseVo: name, description, contact details, logo references,
 * an AddressVo, feature flags and a web profile template id. Accessors store and return fields
 * directly, except getShortUri, which builds a full link from the stored short path and
 * ApiClient.WEB_BASE_URL.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.ApiClient;

public class CompanyVo extends BaseVo {

	private String name;
	private String description;

	private String fax;
	private String mobileNumber;
	private String email;
	private String website;
	private String companyLogo;

	private AddressVo address;
	private String logoPhysicalFileName;
	/**
	 * managedChatUser, managedCallUser and availabilityCheck are primitive booleans that default
	 * to false. allowMarketTeamToChange, below, is a Boolean that stays null until set.
	 */
	private boolean managedChatUser;
	private boolean managedCallUser;
	private String nameForUrl;
	private String shortUri;
	private Boolean allowMarketTeamToChange;
	/**
	 * Boxed, so null means no value was given. numberOfEmployees and webProfileTemplateId both
	 * start as null.
	 */
	private Integer numberOfEmployees;
	private Long webProfileTemplateId;
	private boolean availabilityCheck;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public AddressVo getAddress() {
		return address;
	}

	public void setAddress(AddressVo address) {
		this.address = address;
	}

	public boolean isManagedChatUser() {
		return managedChatUser;
	}

	public void setManagedChatUser(boolean managedChatUser) {
		this.managedChatUser = managedChatUser;
	}

	public boolean isManagedCallUser() {
		return managedCallUser;
	}

	public void setManagedCallUser(boolean managedCallUser) {
		this.managedCallUser = managedCallUser;
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}

	public String getLogoPhysicalFileName() {
		return logoPhysicalFileName;
	}

	public void setLogoPhysicalFileName(String logoPhysicalFileName) {
		this.logoPhysicalFileName = logoPhysicalFileName;
	}

	public String getNameForUrl() {
		return nameForUrl;
	}

	public void setNameForUrl(String nameForUrl) {
		this.nameForUrl = nameForUrl;
	}

	public Boolean getAllowMarketTeamToChange() {
		return allowMarketTeamToChange;
	}

	public void setAllowMarketTeamToChange(Boolean allowMarketTeamToChange) {
		this.allowMarketTeamToChange = allowMarketTeamToChange;
	}

	public Integer getNumberOfEmployees() {
		return numberOfEmployees;
	}

	public void setNumberOfEmployees(Integer numberOfEmployees) {
		this.numberOfEmployees = numberOfEmployees;
	}

	public Long getWebProfileTemplateId() {
		return webProfileTemplateId;
	}

	public void setWebProfileTemplateId(Long webProfileTemplateId) {
		this.webProfileTemplateId = webProfileTemplateId;
	}

	/**
	 * Prefixes the stored path with the base URL. A stored value of abc yields WEB_BASE_URL +
	 * "/abc", while a null value yields null rather than the bare base URL.
	 */
	public String getShortUri() {
		if (shortUri != null)
			return ApiClient.WEB_BASE_URL + "/" + shortUri;
		return null;
	}

	/**
	 * Stores the raw path unchanged. Passing the result of getShortUri back in would keep the
	 * prefix, and the next read would add the base URL a second time.
	 */
	public void setShortUri(String shortUri) {
		this.shortUri = shortUri;
	}

	public boolean isAvailabilityCheck() {
		return availabilityCheck;
	}

	public void setAvailabilityCheck(boolean availabilityCheck) {
		this.availabilityCheck = availabilityCheck;
	}
}
