/*
 * Schedule kinds; fromString needs the exact spelling VIST_FOR_QUOTE in any case, so
 * "visit_for_quote" returns null.
 */
package com.allator.pro.apiManager.enums;

public enum ScheduleType {
    VIST_FOR_QUOTE, VISIT_FOR_JOB, DISCUSSION,SCHEDULE,INVENTORY;

    public static ScheduleType fromString(String text) {
        for (ScheduleType type : ScheduleType.values()) {
            if (type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }
}
