package com.allator.pro.apiManager.vo;

import java.util.List;

/**
 * Web profile template with its preview images.
 */
public class TemplateVo extends BaseVo {

	private String templateName;
	private List<String> imageLocations;

	public String getTemplateName() {
		return templateName;
	}

	public List<String> getImageLocations() {
		return imageLocations;
	}

}
