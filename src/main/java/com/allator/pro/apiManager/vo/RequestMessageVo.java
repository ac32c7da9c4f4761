package com.allator.pro.apiManager.vo;

/**
 * Entry of a chat room; it wraps the message itself.
 */
public class RequestMessageVo {

	private IhcMessageVo message;

	public IhcMessageVo getMessage() {
		return message;
	}

}
