package com.allator.pro.apiManager.enums;

/**
 * Status of a proposed date.
 *
 */
public enum ProposedDateStatus {
    /**
     * Lookup is only through valueOf; exact case is required or it throws.
     */
    PENDING_CONFIRMATION, CANCELLED, DELETED, CONFIRMED;
}
