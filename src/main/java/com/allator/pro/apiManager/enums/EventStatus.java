/*
 * Event lifecycle states; fromString matches names ignoring case and returns null, not an
 * exception, for text like "done" that matches nothing.
 */
package com.allator.pro.apiManager.enums;

public enum EventStatus {
    PENDING, STARTED, CLOSED,CANCELLED,PROCESSING,MOVED;

    public static EventStatus fromString(String status) {
        for (EventStatus eventStatus : EventStatus.values()) {
            if (eventStatus.name().equalsIgnoreCase(status)) {
                return eventStatus;
            }
        }
        return null;
    }
}
