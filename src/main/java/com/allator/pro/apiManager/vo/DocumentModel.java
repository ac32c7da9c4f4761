/*
 * Pairs a DocumentVo with a checked flag and bases equality on the document alone.
 */
package com.allator.pro.apiManager.vo;

public class DocumentModel {

	boolean isChecked;

	DocumentVo userDocumentVo;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public DocumentVo getUserDocumentVo() {
		return userDocumentVo;
	}

	public void setUserDocumentVo(DocumentVo userDocumentVo) {
		this.userDocumentVo = userDocumentVo;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		// Accepts DocumentModel and any subclass. isChecked is never compared, so a checked and an
		// unchecked model of one document are equal.
		if (!DocumentModel.class.isAssignableFrom(obj.getClass())) {
			return false;
		}

		final DocumentModel other = (DocumentModel) obj;
		boolean flag = false;

		if (userDocumentVo == null) {
			if (other.userDocumentVo == null) {
				flag = true;
			}
		} else {
			flag = userDocumentVo.equals(other.userDocumentVo);
		}

		return flag;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		// Uses only the document, matching equals. With a null document the hash is 53 * 3 = 159.
		hash = 53 * hash + (this.userDocumentVo != null ? this.userDocumentVo.hashCode() : 0);
		return hash;
	}

}
