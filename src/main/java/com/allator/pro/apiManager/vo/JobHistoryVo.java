/*
 * Job-history step on BaseVo that links a job, a status, text, an assignee, a quote and a
 * schedule.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.JobStatus;

/**
 * One step in a job's history, also the body of the job status calls.
 */
public class JobHistoryVo extends BaseVo {

	private JobVo job;
	private JobStatus status;
	/**
	 * description can only be read and comment can only be set, so text given to setComment is
	 * never read back through getDescription.
	 */
	private String description;
	private String comment;
	private UserVo assignedTo;
	private QuoteVo quote;
	/**
	 * Getter only, so the schedule is never set through this class.
	 */
	private EventVo schedule;

	public void setJob(JobVo job) {
		this.job = job;
	}

	public JobStatus getStatus() {
		return status;
	}

	public void setStatus(JobStatus status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setAssignedTo(UserVo assignedTo) {
		this.assignedTo = assignedTo;
	}

	public QuoteVo getQuote() {
		return quote;
	}

	public void setQuote(QuoteVo quote) {
		this.quote = quote;
	}

	public EventVo getSchedule() {
		return schedule;
	}

}
