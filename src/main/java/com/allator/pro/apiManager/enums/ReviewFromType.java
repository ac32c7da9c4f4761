/*
 * Kinds of reviewer that a review can come from; constants only.
 */
package com.allator.pro.apiManager.enums;

public enum ReviewFromType {
    ANONYMOUS,HO,PRO,INSPECTOR,CONCIERGE,CUSTOMER;
}
