package com.allator.pro.apiManager.vo;

/**
 * One recipient of a chat message.
 */
public class IhcMessageTargetVo {

	private UserVo target;

	public UserVo getTarget() {
		return target;
	}

}
