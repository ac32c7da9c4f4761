/*
 * Fixed set of four app kinds, with no lookup or extra state.
 */
package com.allator.pro.apiManager.enums;

public enum AppType {
    CONCIERGE,PRO,INSPECTOR,SELF
}
