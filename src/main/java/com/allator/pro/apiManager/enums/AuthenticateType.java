/*
 * Authentication methods; fromString scans the constants in declaration order and returns the
 * first whose name matches the text ignoring case, else null.
 */
package com.allator.pro.apiManager.enums;

/**
 * The Enum AuthenticateType.
 *
 */
public enum AuthenticateType {
    TOKEN, FACEBOOK, TWITTER, GPLUS;

    public static AuthenticateType fromString(String text) {
        for (AuthenticateType type : AuthenticateType.values()) {
            if (type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }
}
