// Stand-in for com.google.android.libraries.places.api.Places (Google Places SDK; the served 6.x
// line dropped this API). The place search service is a Google server that can't be had here,
// so initialize only keeps the key.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }
}
