/*
 * Upload categories; fromString maps text such as "profile_pic" to PROFILE_PIC ignoring case, and
 * returns null when none matches.
 */
package com.allator.pro.apiManager.enums;

public enum UploadType {
    SP_DOCUMENTS, GALLERY, CHAT, REQUEST, PROFILE_PIC, STRIPE_DOCUMENTS;

    public static UploadType fromString(String text) {
        for (UploadType uploadType : UploadType.values()) {
            if (uploadType.name().equalsIgnoreCase(text)) {
                return uploadType;
            }
        }
        return null;
    }
}
