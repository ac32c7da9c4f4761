// Stand-in for com.google.android.libraries.places.widget.AutocompleteActivity (Google Places SDK;
// the served 6.x line dropped this API). The place search service is a Google server that can't
// be had, so this screen lets the user type a place or address and returns it as a Place: id,
// name and address are the typed text, and the coordinates come from android.location.Geocoder.
// Text the Geocoder can't locate is not accepted (callers need the coordinates); a Geocoder that
// can't be reached ends the screen with RESULT_ERROR. The UI is built in code: stubs have no
// resources.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private EditText queryEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        queryEditText = new EditText(this);
        queryEditText.setHint("Type a place or address");
        queryEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        root.addView(queryEditText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlace();
            }
        });
        root.addView(okButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void selectPlace() {
        final String text = queryEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            queryEditText.setError("Type a place or address");
            return;
        }
        if (!Geocoder.isPresent()) {
            showNotFound();
            return;
        }
        Geocoder geocoder = new Geocoder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(text, 5, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLocated(text, addresses);
                        }
                    });
                }

                @Override
                public void onError(final String errorMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailed(errorMessage);
                        }
                    });
                }
            });
        } else {
            try {
                onLocated(text, geocoder.getFromLocationName(text, 5));
            } catch (IOException e) {
                onFailed(e.getMessage());
            }
        }
    }

    /**
     * Returns the typed text as a Place at the first address found, preferring one in the country
     * the caller asked for.
     */
    private void onLocated(String text, List<Address> addresses) {
        if (isFinishing()) {
            return;
        }
        String country = getIntent().getStringExtra(Autocomplete.EXTRA_COUNTRY);
        Address found = null;
        if (addresses != null) {
            for (Address address : addresses) {
                if (!address.hasLatitude() || !address.hasLongitude()) {
                    continue;
                }
                if (found == null) {
                    found = address;
                }
                if (country != null && country.equalsIgnoreCase(address.getCountryCode())) {
                    found = address;
                    break;
                }
            }
        }
        if (found == null) {
            showNotFound();
            return;
        }
        LatLng latLng = new LatLng(found.getLatitude(), found.getLongitude());
        Intent data = new Intent();
        data.putExtra(Autocomplete.EXTRA_PLACE, new Place(text, text, text, latLng));
        setResult(RESULT_OK, data);
        finish();
    }

    private void showNotFound() {
        queryEditText.setError("No place found for this address");
    }

    /**
     * The Geocoder service could not be reached: ends with RESULT_ERROR and its status.
     */
    private void onFailed(String message) {
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.NETWORK_ERROR, message));
        setResult(RESULT_ERROR, data);
        finish();
    }
}
