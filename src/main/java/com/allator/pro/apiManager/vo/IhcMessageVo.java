/*
 * Chat message on BaseVo whose sender, text and recipient list have getters but no setters, so
 * this class's own methods never change them.
 */
package com.allator.pro.apiManager.vo;

import java.util.List;

/**
 * Chat message: sender, text and recipients.
 */
public class IhcMessageVo extends BaseVo {

	private UserVo sender;
	private String message;
	private List<IhcMessageTargetVo> targets;

	public UserVo getSender() {
		return sender;
	}

	public String getMessage() {
		return message;
	}

	public List<IhcMessageTargetVo> getTargets() {
		return targets;
	}

}
