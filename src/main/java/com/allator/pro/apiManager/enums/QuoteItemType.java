/*
 * Quote line item kinds; fromString maps "product" or "SERVICE" to a constant ignoring case, and
 * anything else to null.
 */
package com.allator.pro.apiManager.enums;

public enum QuoteItemType {
    PRODUCT, SERVICE;

    public static QuoteItemType fromString(String status) {
        for (QuoteItemType type : QuoteItemType.values()) {
            if (type.name().equalsIgnoreCase(status)) {
                return type;
            }
        }
        return null;
    }
}
