package com.allator.pro.apiManager.vo;

/**
 * Working hours of one day. Start and end times are set as Long milliseconds but read back as
 * Integer, which holds any time of day.
 */
public class WorkingHoursVo {

	private String displayText;
	private boolean allDay;
	private Long startTime;
	private Long endTime;

	public String getDisplayText() {
		return displayText;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public Integer getStartTime() {
		return startTime == null ? null : startTime.intValue();
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Integer getEndTime() {
		return endTime == null ? null : endTime.intValue();
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

}
