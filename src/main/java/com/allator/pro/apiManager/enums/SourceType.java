/*
 * Request source kinds with a case-insensitive lookup that returns null on no match.
 */
package com.allator.pro.apiManager.enums;

public enum SourceType {
    CONCIERGE, CONDOS, SELF,FSMS,RENTAL;

    private String name;


    public static SourceType fromString(String status) {
        for (SourceType type : SourceType.values()) {
            if (type.name().equalsIgnoreCase(status)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Overwrites the field with name() on each call, so it returns e.g. "FSMS" whatever setName
     * stored.
     */
    public String getName() {
        this.name = name();
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
