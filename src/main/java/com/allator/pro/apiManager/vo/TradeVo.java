package com.allator.pro.apiManager.vo;

/**
 * Trade of a pro; tags is a comma-separated string.
 */
public class TradeVo extends BaseVo {

	private String name;
	private String tags;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTags() {
		return tags;
	}

}
