package com.allator.pro.apiManager.vo;

/**
 * Conversation shown in the messages list.
 */
public class ConversationVo {

	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

}
