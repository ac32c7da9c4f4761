package com.allator.pro.apiManager.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Kind of document a user can upload; userDocumentList holds the user's documents of this kind.
 */
public class DocumentTypeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private List<DocumentVo> userDocumentList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DocumentVo> getUserDocumentList() {
		return userDocumentList;
	}

}
