/*
 * Preferred-time choices named in mixed case; fromString ignores case, so "immediate" still gives
 * Immediate, and no match gives null.
 */
package com.allator.pro.apiManager.enums;

public enum PreferredTime {
    Flexible, Immediate,Date;
    private String name;

    public static PreferredTime fromString(String status) {
        for (PreferredTime time : PreferredTime.values()) {
            if (time.name().equalsIgnoreCase(status)) {
                return time;
            }
        }
        return null;
    }

    /**
     * Returns the constant name exactly as declared, e.g. "Flexible", not upper case.
     */
    public String getName() {
        this.name = name();
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
