/*
 * Two plan tier modes, RANGE and UNIT, with no extra behaviour.
 */
package com.allator.pro.apiManager.enums;

public enum PlanTierMode {
    RANGE, UNIT;
}
