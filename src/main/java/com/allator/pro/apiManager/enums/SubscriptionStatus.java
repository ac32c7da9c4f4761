/*
 * Subscription states; fromString returns the constant whose name equals the text ignoring case,
 * so "expired" gives EXPIRED and unknown or null text gives null.
 */
package com.allator.pro.apiManager.enums;

public enum SubscriptionStatus {
    NOT_SUBSCRIBED, SUBSCRIBED, EXPIRED;

    public static SubscriptionStatus fromString(String status) {
        for (SubscriptionStatus subscriptionStatus : SubscriptionStatus.values()) {
            if (subscriptionStatus.name().equalsIgnoreCase(status)) {
                return subscriptionStatus;
            }
        }
        return null;
    }
}
