package com.allator.pro.apiManager.vo;

/**
 * Service offered to pros; selected is the server's selection flag.
 */
public class ServiceVo extends BaseVo {

	private String name;
	private boolean selected;

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

}
