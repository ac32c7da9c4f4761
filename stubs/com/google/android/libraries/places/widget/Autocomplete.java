// Stand-in for com.google.android.libraries.places.widget.Autocomplete (Google Places SDK; the
// served 6.x line dropped this API). Builds the Intent that starts AutocompleteActivity and reads
// its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String EXTRA_COUNTRY = "places/country";
    static final String EXTRA_PLACE = "places/selected_place";
    static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    /**
     * The status AutocompleteActivity sent with RESULT_ERROR, or a generic error status.
     */
    public static Status getStatusFromIntent(Intent intent) {
        Status status = intent == null ? null : (Status) intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(CommonStatusCodes.ERROR, "Place search failed");
    }

    public static class IntentBuilder {
        private String country;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        /**
         * Two-letter country code; addresses in this country are preferred.
         */
        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra(EXTRA_COUNTRY, country);
            return intent;
        }
    }
}
