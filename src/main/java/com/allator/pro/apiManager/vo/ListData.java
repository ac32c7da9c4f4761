package com.allator.pro.apiManager.vo;

/**
 * Request body that wraps a whole list, sent as {"list": [...]}; T is the list type itself.
 */
public class ListData<T> {

	private T list;

	public void setList(T list) {
		this.list = list;
	}

}
