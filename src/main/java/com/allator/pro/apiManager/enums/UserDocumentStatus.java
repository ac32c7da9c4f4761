/*
 * Document availability states; fromString matches constant names ignoring case and returns null
 * for unknown, empty or null text.
 */
package com.allator.pro.apiManager.enums;

public enum UserDocumentStatus {
    AVAILABLE, REQUEST,NOT_APPLICABLE;

    public static UserDocumentStatus fromString(String text) {
        for (UserDocumentStatus status : UserDocumentStatus.values()) {
            if (status.name().equalsIgnoreCase(text)) {
                return status;
            }
        }
        return null;
    }
}
