/*
 * Event timing kinds; fromString maps text to a constant by case-insensitive name, or to null when
 * none matches.
 */
package com.allator.pro.apiManager.enums;

public enum EventType {
    ALL_DAY, FIXED,RECURRING;

    public static EventType fromString(String status) {
        for (EventType type : EventType.values()) {
            if (type.name().equalsIgnoreCase(status)) {
                return type;
            }
        }
        return null;
    }
}
