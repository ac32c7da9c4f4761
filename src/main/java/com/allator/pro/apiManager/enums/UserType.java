/*
 * Four user kinds, declared as plain constants with no behaviour.
 */
package com.allator.pro.apiManager.enums;

public enum UserType {

    HO, GC,REALTOR,SP;

}
