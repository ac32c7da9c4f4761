package com.allator.pro.serviceAreas;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allator.pro.Device;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for Google's geocoding service behind android.location.Geocoder (Robolectric's own
 * shadow answers nothing): a few known US places, found by name; by coordinates only those that
 * have a street address (a city), as a geocoder answers.
 */
@Implements(Geocoder.class)
public class KnownPlaces {

    /** On the Places search screen: types the place and taps OK. */
    public static void search(Device device, String place) {
        AutocompleteActivity screen = device.waitFor(AutocompleteActivity.class);
        EditText query = editText(screen.getWindow().getDecorView());
        query.requestFocus();
        query.setText(place);
        device.tap("OK");
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : all()) {
            if (address.getLocality() != null && Math.abs(address.getLatitude() - latitude) < 0.2
                    && Math.abs(address.getLongitude() - longitude) < 0.2 && found.size() < maxResults) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : all()) {
            if (name.toLowerCase(Locale.US).contains(address.getFeatureName().toLowerCase(Locale.US)) && found.size() < maxResults) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(name, maxResults));
    }

    private static List<Address> all() {
        List<Address> all = new ArrayList<>();
        all.add(place("Atlanta", "Atlanta", "Georgia", "30303", 33.7490, -84.3880));
        all.add(place("Savannah", "Savannah", "Georgia", "31401", 32.0809, -81.0912));
        all.add(place("Austin", "Austin", "Texas", "78701", 30.2672, -97.7431));
        // A lake: found by name, but no street address lies at its coordinates.
        all.add(place("Lake Lanier", null, null, null, 34.2500, -83.9500));
        return all;
    }

    private static Address place(String name, String city, String state, String zip, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(zip);
        address.setCountryCode("US");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
