/*
 * Participant approval states; fromString returns the constant matching the text ignoring case, or
 * null for unknown or null input.
 */
package com.allator.pro.apiManager.enums;

public enum ParticipantStatus {
    APPROVED,DENIED,PENDING;

    public static ParticipantStatus fromString(String text) {
        for (ParticipantStatus status : ParticipantStatus.values()) {
            if (status.name().equalsIgnoreCase(text)) {
                return status;
            }
        }
        return null;
    }
}
