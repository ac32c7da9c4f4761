/*
 * Three payment methods, with no lookup helper or extra state.
 */
package com.allator.pro.apiManager.enums;

public enum PaymentMode {
   STRIPE,CASH,CHEQUE;


}
