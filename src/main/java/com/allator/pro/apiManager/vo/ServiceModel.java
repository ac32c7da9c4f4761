/*
 * Pairs a ServiceVo with a primitive selected flag. The no-argument constructor leaves serviceVo
 * null and selected false.
 */
package com.allator.pro.apiManager.vo;

public class ServiceModel {
	private ServiceVo serviceVo;
	private boolean selected;

	public ServiceModel(){

	}
	public ServiceModel(ServiceVo serviceVo, boolean isSelected){
		this.serviceVo = serviceVo;
		this.selected = isSelected;
	}
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ServiceVo getServiceVo() {
		return serviceVo;
	}

	public void setServiceVo(ServiceVo serviceVo) {
		this.serviceVo = serviceVo;
	}
}
