/*
 * Document record on BaseVo whose name and type can only be set, plus a readable and settable list
 * of attachments.
 */
package com.allator.pro.apiManager.vo;

import java.util.List;

/**
 * Document with its attachments.
 */
public class DocumentVo extends BaseVo {

	private String name;
	/**
	 * DocumentTypeVo lists DocumentVo objects, so a type and its documents can reference each
	 * other; Java serialization writes such a cycle once and links back to it.
	 */
	private DocumentTypeVo documentType;
	private List<DocAttachmentVo> docAttachmentList;

	public void setName(String name) {
		this.name = name;
	}

	public void setDocumentType(DocumentTypeVo documentType) {
		this.documentType = documentType;
	}

	public List<DocAttachmentVo> getDocAttachmentList() {
		return docAttachmentList;
	}

	public void setDocAttachmentList(List<DocAttachmentVo> docAttachmentList) {
		this.docAttachmentList = docAttachmentList;
	}

}
