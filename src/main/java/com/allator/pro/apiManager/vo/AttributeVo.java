/*
 * Attribute record of an attachment, holding a type, name, value and sort order, plus a link to an
 * attachment that Java serialization leaves out.
 */
package com.allator.pro.apiManager.vo;

import com.allator.pro.apiManager.enums.AttributeType;

import java.io.Serializable;

/**
 * Named attribute of a document attachment, e.g. a caption or the before/after link.
 */
public class AttributeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private AttributeType type;
	private String name;
	private String value;
	/**
	 * A primitive int, so an attribute whose order was never set reads 0, not null.
	 */
	private int order;
	/**
	 * DocAttachmentVo holds a list of AttributeVo, so this link can form a cycle; being transient,
	 * it is skipped when serialized and reads null after deserialization.
	 */
	private transient DocAttachmentVo object;

	public void setType(AttributeType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public DocAttachmentVo getObject() {
		return object;
	}

	public void setObject(DocAttachmentVo object) {
		this.object = object;
	}

}
