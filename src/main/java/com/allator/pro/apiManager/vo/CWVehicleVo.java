/*
 * Describes one vehicle for the vehicles list of CWQuoteVo: make, model, year, daily use, lease
 * status, mileage, driver count and driver age. Accessors keep the underscored field names and
 * store values as given, with no checks.
 */
package com.allator.pro.apiManager.vo;

public class CWVehicleVo {
	
	/**
	 * Every field except vehicle_drivers is a String. The year and mileage are therefore held as
	 * text and stay null until set.
	 */
	private String away_miles;
	private String daily_use;
	private String how_old_vehicle_primary_driver;
	private String leased;
	/**
	 * Defaults to 0 when never set, so an unset count cannot be told apart from an explicit 0.
	 */
	private int vehicle_drivers;
	private String vehicle_make;
	private String vehicle_model;
	private String vehicle_year;
	
	public String getAway_miles() {
		return away_miles;
	}
	public void setAway_miles(String away_miles) {
		this.away_miles = away_miles;
	}
	public String getDaily_use() {
		return daily_use;
	}
	public void setDaily_use(String daily_use) {
		this.daily_use = daily_use;
	}
	public String getHow_old_vehicle_primary_driver() {
		return how_old_vehicle_primary_driver;
	}
	public void setHow_old_vehicle_primary_driver(
			String how_old_vehicle_primary_driver) {
		this.how_old_vehicle_primary_driver = how_old_vehicle_primary_driver;
	}
	public String getLeased() {
		return leased;
	}
	public void setLeased(String leased) {
		this.leased = leased;
	}
	public int getVehicle_drivers() {
		return vehicle_drivers;
	}
	public void setVehicle_drivers(int vehicle_drivers) {
		this.vehicle_drivers = vehicle_drivers;
	}
	public String getVehicle_make() {
		return vehicle_make;
	}
	public void setVehicle_make(String vehicle_make) {
		this.vehicle_make = vehicle_make;
	}
	public String getVehicle_model() {
		return vehicle_model;
	}
	public void setVehicle_model(String vehicle_model) {
		this.vehicle_model = vehicle_model;
	}
	public String getVehicle_year() {
		return vehicle_year;
	}
	public void setVehicle_year(String vehicle_year) {
		this.vehicle_year = vehicle_year;
	}
}
