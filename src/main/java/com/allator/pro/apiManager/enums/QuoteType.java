/*
 * Distinguishes quotes from invoices; fromString matches either name ignoring case and returns
 * null otherwise.
 */
package com.allator.pro.apiManager.enums;

public enum QuoteType {
    QUOTE, INVOICE;

    public static QuoteType fromString(String text) {
        for (QuoteType quoteType : QuoteType.values()) {
            if (quoteType.name().equalsIgnoreCase(text)) {
                return quoteType;
            }
        }
        return null;
    }

}
