/*
 * Attachment record on BaseVo whose filename, physicalFilename and url match the fields of
 * AttachmentVo, so an upload result can be copied into it field by field; name and mimeType can
 * only be set.
 */
package com.allator.pro.apiManager.vo;

import java.util.List;

/**
 * File attached to a document, with its attributes.
 */
public class DocAttachmentVo extends BaseVo {

	private String name;
	private String filename;
	private String physicalFilename;
	private String mimeType;
	private String url;
	/**
	 * Stored by reference; each AttributeVo in it may point back here through its transient object
	 * field.
	 */
	private List<AttributeVo> attributes;

	public void setName(String name) {
		this.name = name;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPhysicalFilename() {
		return physicalFilename;
	}

	public void setPhysicalFilename(String physicalFilename) {
		this.physicalFilename = physicalFilename;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<AttributeVo> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<AttributeVo> attributes) {
		this.attributes = attributes;
	}

}
