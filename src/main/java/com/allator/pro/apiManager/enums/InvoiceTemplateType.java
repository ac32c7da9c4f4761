/*
 * Two invoice template tiers, with no lookup helper or state.
 */
package com.allator.pro.apiManager.enums;

public enum InvoiceTemplateType {
    FREE, PREMIUM;
}
