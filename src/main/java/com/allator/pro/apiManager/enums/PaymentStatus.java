/*
 * Two payment states, PENDING and COMPLETED, with no further behaviour.
 */
package com.allator.pro.apiManager.enums;

public enum PaymentStatus {
    PENDING, COMPLETED;


}
