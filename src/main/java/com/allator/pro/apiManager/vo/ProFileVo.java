/*
 * Holds a file's name, MIME type, physical file name and URL.
 */
package com.allator.pro.apiManager.vo;

public class ProFileVo extends BaseVo {

	private String fileName;

	private String mimeType;

	private String physicalFileName;

	private String url;
}
