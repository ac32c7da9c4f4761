/*
 * Pairs one ParameterVo with a rating for it; the rating is a boxed Double and may be null.
 */
package com.allator.pro.apiManager.vo;

public class ReviewParameterVo extends BaseVo{
	private ParameterVo parameter;
	private Double rating;

	public ParameterVo getParameter() {
		return parameter;
	}

	public void setParameter(ParameterVo parameter) {
		this.parameter = parameter;
	}

	public Double getRating() {
		return rating;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

}
