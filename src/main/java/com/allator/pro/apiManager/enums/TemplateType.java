/*
 * Three template kinds, declared as plain constants with no behaviour.
 */
package com.allator.pro.apiManager.enums;

public enum TemplateType {
    WEB_TEMPLATE, INVOICE_TEMPLATE, COMPANY_PROFILE_TEMPLATE;
}
