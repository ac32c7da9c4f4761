/*
 * Kinds of subject a review can target; constants only, no lookup.
 */
package com.allator.pro.apiManager.enums;

public enum ReviewType {
    JOB,PROS,FRANCHISE,COMPANY;
}
