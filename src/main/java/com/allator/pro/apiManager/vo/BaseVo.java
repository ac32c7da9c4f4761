package com.allator.pro.apiManager.vo;

import java.io.Serializable;

/**
 * Common fields of the server's records: the id and the creation and last-update times in epoch
 * milliseconds. All three are boxed and read null when unset.
 */
public class BaseVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long createdOn;
	private Long lastUpdatedOn;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Long createdOn) {
		this.createdOn = createdOn;
	}

	public Long getLastUpdatedOn() {
		return lastUpdatedOn;
	}

	public void setLastUpdatedOn(Long lastUpdatedOn) {
		this.lastUpdatedOn = lastUpdatedOn;
	}

}
