package com.allator.pro.apiManager.enums;

/**
 * The Enum InviteType.
 *
 */
public enum InviteType {

    /**
     * No fromString here; valueOf needs the exact upper-case name and throws otherwise.
     */
    SP,HO,EMPLOYEE;
}
