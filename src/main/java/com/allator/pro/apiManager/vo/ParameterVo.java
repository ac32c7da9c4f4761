package com.allator.pro.apiManager.vo;

/**
 * Review parameter that a ReviewParameterVo rates.
 */
public class ParameterVo extends BaseVo {

}
