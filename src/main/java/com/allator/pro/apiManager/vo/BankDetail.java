/*
 * Mutable bean of bank-account, account-holder and business-address fields, each with a getter and
 * setter except taxId, which can only be set. Unlike AddressVo and the BaseVo records it does not
 * implement Serializable, and every field starts null.
 */
package com.allator.pro.apiManager.vo;

import java.util.List;

/**
 * Bank account and account-holder details sent to the payment service.
 */
public class BankDetail {

	/**
	 * Identifiers are Strings, so leading zeros survive; as a Long, "012345678" would become
	 * 12345678.
	 */
	private String routingNumber;
	private String accountNumber;
	private String accountType;
	private String companyType;
	private String bankName;
	private String nameOnAccount;
	private String taxId;
	private String firstName;
	private String lastName;
	/**
	 * A boxed Long, so an unset date of birth reads null rather than 0; this class does not fix
	 * its unit.
	 */
	private Long dob;
	private String ssn;
	/**
	 * Separate from firstName and lastName; setting one never updates the other two.
	 */
	private String name;
	/**
	 * The address is kept inline rather than as an AddressVo, and the zip field is spelled zipcode
	 * here but zipCode there, so copying between them needs field-by-field mapping.
	 */
	private String street;
	private String city;
	private String state;
	private String zipcode;
	/**
	 * setDocIds stores the caller's list itself, so later changes to that list show up here.
	 */
	private List<Long> docIds;

	public String getRoutingNumber() {
		return routingNumber;
	}

	public void setRoutingNumber(String routingNumber) {
		this.routingNumber = routingNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getCompanyType() {
		return companyType;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getNameOnAccount() {
		return nameOnAccount;
	}

	public void setNameOnAccount(String nameOnAccount) {
		this.nameOnAccount = nameOnAccount;
	}

	public void setTaxId(String taxId) {
		this.taxId = taxId;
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

	public Long getDob() {
		return dob;
	}

	public void setDob(Long dob) {
		this.dob = dob;
	}

	public String getSsn() {
		return ssn;
	}

	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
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

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public List<Long> getDocIds() {
		return docIds;
	}

	public void setDocIds(List<Long> docIds) {
		this.docIds = docIds;
	}

}
