/*
 * Attribute value kinds; fromString matches constant names ignoring case, so "email" gives EMAIL
 * and unknown or null text gives null.
 */
package com.allator.pro.apiManager.enums;

public enum AttributeType {
    NUMERIC, ALPHABET, ALPHANUMERIC, PHONE, EMAIL, DATE, DECIMAL;

    public static AttributeType fromString(String text) {
        for (AttributeType attributeType : AttributeType.values()) {
            if (attributeType.name().equalsIgnoreCase(text)) {
                return attributeType;
            }
        }
        return null;
    }
}
