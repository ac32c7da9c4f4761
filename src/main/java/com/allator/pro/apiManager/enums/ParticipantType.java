/*
 * Participant kinds; fromString maps text like "sp" to SP by case-insensitive name match, else
 * null.
 */
package com.allator.pro.apiManager.enums;

public enum ParticipantType {

    HO, SP, FRANCHISE;

    public static ParticipantType fromString(String text) {
        for (ParticipantType type : ParticipantType.values()) {
            if (type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }
}
