// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics; the served
// artifact is an empty shell). Google Analytics hits go to a remote service that is not rebuilt,
// so the tracker keeps the screen name and drops every hit.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    public Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
    }
}
