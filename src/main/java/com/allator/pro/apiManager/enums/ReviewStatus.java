/*
 * Four review progress states, declared as constants without behaviour.
 */
package com.allator.pro.apiManager.enums;

public enum ReviewStatus {
    PENDING,PENDING_REVIEW,COMPLETED,RE_REVIEW_REQUEST;
}
