/*
 * Days of the week as three-letter constants, ordered SUN to SAT.
 */
package com.allator.pro.apiManager.enums;

public enum WorkingDay {
    SUN, MON, TUE, WED, THU, FRI,SAT;
}
