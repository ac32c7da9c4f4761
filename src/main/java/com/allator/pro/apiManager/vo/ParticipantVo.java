/*
 * Links a user to an event with a participant type and status, all set-only. It is Serializable so
 * an EventVo's participant list can be written, which also requires the UserVo it holds to be
 * serializable.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.ParticipantStatus;
import com.allator.pro.apiManager.enums.ParticipantType;

import java.io.Serializable;

/**
 * Participant of an event.
 */
public class ParticipantVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private UserVo user;
	private ParticipantType participantType;
	private ParticipantStatus status;

	public void setUser(UserVo user) {
		this.user = user;
	}

	public void setParticipantType(ParticipantType participantType) {
		this.participantType = participantType;
	}

	public void setStatus(ParticipantStatus status) {
		this.status = status;
	}

}
