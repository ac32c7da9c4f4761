/*
 * Calendar entry kinds with a case-insensitive lookup that returns null for unknown or null text.
 */
package com.allator.pro.apiManager.enums;

public enum CalendarType {
    JOB, DISCUESS, VISIT_FOR_QUOTE, SCHEDULE, HOME_INVENTORY, HOME_WATCH,HOME_INSPECTION,DISCUSSION,APPOINTMENT;
    private String name;

    public static CalendarType fromString(String status) {
        for (CalendarType type : CalendarType.values()) {
            if (type.name().equalsIgnoreCase(status)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Copies name() into the field before returning, so the result is always the constant name,
     * e.g. "HOME_WATCH".
     */
    public String getName() {
        this.name = name();
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
