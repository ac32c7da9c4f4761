/*
 * Holds one quote request's business details: payroll and revenue, business type and class,
 * contact name, email and phone, employee counts, identifiers, zip code, and nested lists of
 * CWLocationVo and CWVehicleVo. Every accessor keeps the underscored field name, as in
 * getAnnual_payroll or setZip_code, so bean property names match the fields one for one. Nothing
 * is validated or derived; each setter stores its argument as given.
 */
package com.allator.pro.apiManager.vo;

import java.util.List;

public class CWQuoteVo {
	/**
	 * The int fields here and below default to 0. A quote whose payroll, revenue, employee count
	 * or years were never set therefore reads the same as one set to 0.
	 */
	private int annual_payroll;
	private int annual_revenue;
	private String business_type;
	private String business_class_description;
	private String business_website;
	private String email;
	private String first_name;
	private String last_name;
	private int fulltime_employees;
	/**
	 * Unlike fulltime_employees, this count is held as a String. It stays null until set and
	 * carries whatever text the caller passes.
	 */
	private String parttime_employees;

	/**
	 * fein and duns are plain Strings, and no format or length is checked.
	 */
	private String fein;
	private String duns;
	private String subindustry_uuid;
	private int years_business_started;
	private String zip_code;
	/**
	 * Null until setLocations is called. The setter keeps the caller's list reference, so later
	 * changes to that list show through getLocations.
	 */
	private List<CWLocationVo> locations;
	
	/**
	 * Stored the same way as locations: null by default, and kept and returned by reference.
	 */
	private List<CWVehicleVo> vehicles;
	
	private String partner;

	private int years_experience;
	
	private String company_name;
	private String contact_phone;
	
	public int getAnnual_payroll() {
		return annual_payroll;
	}
	public void setAnnual_payroll(int annual_payroll) {
		this.annual_payroll = annual_payroll;
	}
	public int getAnnual_revenue() {
		return annual_revenue;
	}
	public void setAnnual_revenue(int annual_revenue) {
		this.annual_revenue = annual_revenue;
	}
	public String getBusiness_type() {
		return business_type;
	}
	public void setBusiness_type(String business_type) {
		this.business_type = business_type;
	}
	public String getBusiness_class_description() {
		return business_class_description;
	}
	public void setBusiness_class_description(String business_class_description) {
		this.business_class_description = business_class_description;
	}
	public String getBusiness_website() {
		return business_website;
	}
	public void setBusiness_website(String business_website) {
		this.business_website = business_website;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFirst_name() {
		return first_name;
	}
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	public String getLast_name() {
		return last_name;
	}
	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}
	public int getFulltime_employees() {
		return fulltime_employees;
	}
	public void setFulltime_employees(int fulltime_employees) {
		this.fulltime_employees = fulltime_employees;
	}
	public String getParttime_employees() {
		return parttime_employees;
	}
	public void setParttime_employees(String parttime_employees) {
		this.parttime_employees = parttime_employees;
	}
	public String getFein() {
		return fein;
	}
	public void setFein(String fein) {
		this.fein = fein;
	}
	public String getDuns() {
		return duns;
	}
	public void setDuns(String duns) {
		this.duns = duns;
	}
	public String getSubindustry_uuid() {
		return subindustry_uuid;
	}
	public void setSubindustry_uuid(String subindustry_uuid) {
		this.subindustry_uuid = subindustry_uuid;
	}
	/**
	 * A plain int with no range check. years_business_started and years_experience are independent
	 * values that no code here compares.
	 */
	public int getYears_business_started() {
		return years_business_started;
	}
	public void setYears_business_started(int years_business_started) {
		this.years_business_started = years_business_started;
	}
	public int getYears_experience() {
		return years_experience;
	}
	public void setYears_experience(int years_experience) {
		this.years_experience = years_experience;
	}
	public String getZip_code() {
		return zip_code;
	}
	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}
	public List<CWLocationVo> getLocations() {
		return locations;
	}
	public void setLocations(List<CWLocationVo> locations) {
		this.locations = locations;
	}
	public List<CWVehicleVo> getVehicles() {
		return vehicles;
	}
	public void setVehicles(List<CWVehicleVo> vehicles) {
		this.vehicles = vehicles;
	}
	public String getPartner() {
		return partner;
	}
	public void setPartner(String partner) {
		this.partner = partner;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getContact_phone() {
		return contact_phone;
	}
	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}
}
