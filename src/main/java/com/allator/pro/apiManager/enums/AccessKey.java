/*
 * Access-key options with a case-insensitive lookup that yields null on no match.
 */
package com.allator.pro.apiManager.enums;

public enum AccessKey {
    CONTACT_ME_FOR_ACCESS_KEY, CONTACT_MASTER_CONCIERGE, NOT_APPLICABLE;

    private String name;


    public static AccessKey fromString(String key) {
        for (AccessKey accessKey : AccessKey.values()) {
            if (accessKey.name().equalsIgnoreCase(key)) {
                return accessKey;
            }
        }
        return null;
    }

    /**
     * Resets the field from name() on each call, so setName never changes the result.
     */
    public String getName() {
        this.name = name();
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
