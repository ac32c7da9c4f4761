/*
 * User roles; fromString returns the first role whose name matches the text ignoring case, e.g.
 * "franchise_admin" gives FRANCHISE_ADMIN, else null.
 */
package com.allator.pro.apiManager.enums;

public enum Role {
    HO, GC, FRANCHISE, FRANCHISE_ADMIN,SC, SP, ITRUST_INSPECTOR, SUPER_ADMIN, SALES, TENANT, PRO_LITE, ITRUST_PRO,ITRUST_EMPLOYEE;

    public static Role fromString(String text) {
        for (Role role : Role.values()) {
            if (role.name().equalsIgnoreCase(text)) {
                return role;
            }
        }
        return null;
    }
}
