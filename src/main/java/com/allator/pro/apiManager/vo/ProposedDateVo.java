/*
 * Serializable proposed date that carries only a start time, a status and a kind; the start time
 * and status can be read and set, while the kind can only be set.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.EventType;
import com.allator.pro.apiManager.enums.ProposedDateStatus;

import java.io.Serializable;

/**
 * Date proposed in a schedule request.
 */
public class ProposedDateVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A boxed Long that is null until set; there is no end time here, unlike EventVo.
	 */
	private Long startTime;
	private ProposedDateStatus status;
	/**
	 * Uses EventType, the same enum as EventVo's eventType.
	 */
	private EventType proposedDateType;

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public ProposedDateStatus getStatus() {
		return status;
	}

	public void setStatus(ProposedDateStatus status) {
		this.status = status;
	}

	public void setProposedDateType(EventType proposedDateType) {
		this.proposedDateType = proposedDateType;
	}

}
