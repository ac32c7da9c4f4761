/*
 * Four constants, whose order here fixes each one's ordinal value.
 */
package com.allator.pro.apiManager.vo;

public enum InviteStatus {
	PENDING, CANCELED, JOINED, REJECTED
}
