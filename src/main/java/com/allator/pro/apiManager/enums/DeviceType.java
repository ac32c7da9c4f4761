/*
 * Client device kinds; fromString matches constant names ignoring case, so "ipad" yields IPAD and
 * unknown or null text yields null.
 */
package com.allator.pro.apiManager.enums;

/**
 * The Enum DeviceType.
 *
 */
public enum DeviceType {
    WEB, IOS, ANDROID, IPAD, ANDROID_TABLET;


    public static DeviceType fromString(String text) {
        for (DeviceType type : DeviceType.values()) {
            if (type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }
}
