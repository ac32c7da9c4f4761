/*
 * Quote and invoice statuses with a case-insensitive parser and a display label. getName labels
 * every status other than QUOTE and INVOICE with its own name, so "UNSENT" is the only label that
 * fromString cannot parse back.
 */
package com.allator.pro.apiManager.enums;

public enum QuoteStatus {
    QUOTE, APPROVED, REJECTED, INVOICE,PART_PAYMENT,PAID,CANCELLED,SAVED,SENT;

    /**
     * Label cache written by getName and setName; each constant has one such field, shared by all
     * its users.
     */
    private String name;

    /**
     * Scans the constants in order and returns the one whose name equals the text ignoring case,
     * or null for unknown, empty or null text.
     */
    public static QuoteStatus fromString(String status) {
        for (QuoteStatus quoteStatus : QuoteStatus.values()) {
            if (quoteStatus.name().equalsIgnoreCase(status)) {
                return quoteStatus;
            }
        }
        return null;
    }

    /**
     * Returns a display label for this status; QUOTE and INVOICE show as "UNSENT".
     */
    public String getName() {
        // Defaults the label to the constant name before the branches below replace it.
        this.name = name();

        for (QuoteStatus status : QuoteStatus.values()) {
            if (this.name().equalsIgnoreCase("QUOTE")) {
                this.name = "UNSENT";
                break;
            } else if (this.name().equalsIgnoreCase("APPROVED")) {
                this.name = "APPROVED";
                break;
            } else if (this.name().equalsIgnoreCase("REJECTED")) {
                this.name = "REJECTED";
                break;
            } else if (this.name().equalsIgnoreCase("INVOICE")) {
                this.name = "UNSENT";
                break;
            } else if (this.name().equalsIgnoreCase("PART_PAYMENT")) {
                this.name = "PART_PAYMENT";
                break;
            } else if (this.name().equalsIgnoreCase("PAID")) {
                this.name = "PAID";
                break;
            } else if (this.name().equalsIgnoreCase("CANCELLED")) {
                this.name = "CANCELLED";
                break;
            } else if (this.name().equalsIgnoreCase("SAVED")) {
                this.name = "SAVED";
                break;
            } else if (this.name().equalsIgnoreCase("SENT")) {
                this.name = "SENT";
                break;
            }
        }
        return name;
    }
}
