package com.allator.pro.apiManager.vo;

/**
 * Upload descriptor returned by the document upload, update and download calls.
 */
public class AttachmentVo {

	private String filename;
	private String mimeType;
	private String physicalFilename;
	private String url;

	public String getFilename() {
		return filename;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getPhysicalFilename() {
		return physicalFilename;
	}

	public String getUrl() {
		return url;
	}

}
