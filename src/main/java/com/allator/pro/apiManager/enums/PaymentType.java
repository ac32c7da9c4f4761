/*
 * Four payment purposes, declared as constants with no added behaviour.
 */
package com.allator.pro.apiManager.enums;

public enum PaymentType {
    SUBSCRIBE, PACKAGE, INVOICE, SP_PAYMENT;
}
