/*
 * Pairs a type string with a list of ProFileVo files, on top of BaseVo.
 */
package com.allator.pro.apiManager.vo;

import java.util.List;

public class JobPhoto extends BaseVo {

	private String type;
	private List<ProFileVo> files;

}
