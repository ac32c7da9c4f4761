package com.allator.pro.apiManager.vo;

/**
 * Company description template. Its keys are wrapped on both sides by placeHolder; toString gives
 * the name, which the template spinner shows.
 */
public class CompanyTemplateVo {

	private String name;
	private String body;
	private String placeHolder;

	public CompanyTemplateVo() {
	}

	public CompanyTemplateVo(String name, String body) {
		this.name = name;
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getPlaceHolder() {
		return placeHolder;
	}

	@Override
	public String toString() {
		return name;
	}

}
