package com.allator.pro.company;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Google's geocoding service for tests: every Geocoder the app or the Places stand-in makes
 * answers with the one address a test sets (Robolectric's own shadow answers per instance, and
 * the screens make their own). Use with @Config(shadows = PlacesGeocoder.class).
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {
    private static List<Address> addresses = new ArrayList<>();

    /** Sets the place every lookup finds. */
    public static void answer(String line, String city, String state, String zip, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(zip);
        address.setCountryCode("US");
        address.setLatitude(lat);
        address.setLongitude(lng);
        addresses = new ArrayList<>(Collections.singletonList(address));
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(addresses);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return addresses;
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(addresses);
    }
}
