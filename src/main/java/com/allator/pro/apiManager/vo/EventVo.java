/*
 * Calendar event record on BaseVo that gathers times, kind, status, creator, address, participants
 * and proposed dates, along with two notification flags. Most fields can only be set; title,
 * startTime, calendarType and proposedDates also have getters.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.CalendarType;
import com.allator.pro.apiManager.enums.EventStatus;
import com.allator.pro.apiManager.enums.EventType;

import java.util.List;

/**
 * Calendar event: an appointment or a schedule with proposed dates.
 */
public class EventVo extends BaseVo {

	private String title;
	private String description;
	/**
	 * Boxed Longs that are null until set; nothing here enforces an order between startTime and
	 * endTime.
	 */
	private Long startTime;
	private Long endTime;
	private CalendarType calendarType;
	private EventType eventType;
	private EventStatus status;
	/**
	 * A primitive, so it reads false unless set, unlike the boxed deleted of QuoteItemVo, which
	 * can be null.
	 */
	private boolean deleted;
	private UserVo createdBy;
	/**
	 * Boxed, so it stays null unless setSubject is called.
	 */
	private Long subject;
	private AddressVo address;
	/**
	 * Both lists are stored as given, so later changes to the caller's list show up here.
	 */
	private List<ParticipantVo> participants;
	private List<ProposedDateVo> proposedDates;
	/**
	 * Primitive flags, so both read false until set to true.
	 */
	private boolean sendMail;
	private boolean sendSms;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public CalendarType getCalendarType() {
		return calendarType;
	}

	public void setCalendarType(CalendarType calendarType) {
		this.calendarType = calendarType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public void setStatus(EventStatus status) {
		this.status = status;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setCreatedBy(UserVo createdBy) {
		this.createdBy = createdBy;
	}

	public void setSubject(Long subject) {
		this.subject = subject;
	}

	public void setAddress(AddressVo address) {
		this.address = address;
	}

	public void setParticipants(List<ParticipantVo> participants) {
		this.participants = participants;
	}

	public List<ProposedDateVo> getProposedDates() {
		return proposedDates;
	}

	public void setProposedDates(List<ProposedDateVo> proposedDates) {
		this.proposedDates = proposedDates;
	}

	public void setSendMail(boolean sendMail) {
		this.sendMail = sendMail;
	}

	public void setSendSms(boolean sendSms) {
		this.sendSms = sendSms;
	}

}
