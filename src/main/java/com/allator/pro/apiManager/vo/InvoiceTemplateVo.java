package com.allator.pro.apiManager.vo;

/**
 * Template an invoice or quote is rendered with; only its id is used.
 */
public class InvoiceTemplateVo extends BaseVo {

}
