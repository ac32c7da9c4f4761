package com.allator.pro.apiManager.vo;

/**
 * Permission granted by the user's plan.
 */
public class PermissionVo {

	private String name;

	public String getName() {
		return name;
	}

}
