/*
 * Schedule states with the same six names as EventStatus; fromString matches text ignoring case
 * and returns null when nothing matches.
 */
package com.allator.pro.apiManager.enums;

public enum ScheduleStatus {
    PENDING, STARTED, CLOSED,CANCELLED,PROCESSING,MOVED;

    public static ScheduleStatus fromString(String status) {
        for (ScheduleStatus scheduleStatus : ScheduleStatus.values()) {
            if (scheduleStatus.name().equalsIgnoreCase(status)) {
                return scheduleStatus;
            }
        }
        return null;
    }
}
