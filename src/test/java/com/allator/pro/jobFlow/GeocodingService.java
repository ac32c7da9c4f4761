package com.allator.pro.jobFlow;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's geocoding service (Google's, behind android.location.Geocoder),
 * which this host lacks: it knows the addresses a test gives it, finds them by name (the typed
 * text is part of the address line) and by position (within about a kilometre).
 */
@Implements(Geocoder.class)
public class GeocodingService {
    private static final List<Address> KNOWN = new ArrayList<>();

    /** Makes an address known to the service. */
    public static Address add(String street, String number, String city, String state, String zip, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setSubThoroughfare(number);
        address.setThoroughfare(street);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(zip);
        address.setCountryCode("US");
        address.setAddressLine(0, number + " " + street + ", " + city + ", " + state + " " + zip + ", USA");
        address.setLatitude(lat);
        address.setLongitude(lng);
        KNOWN.add(address);
        return address;
    }

    @Resetter
    public static void reset() {
        KNOWN.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : KNOWN) {
            if (found.size() < maxResults && Math.abs(address.getLatitude() - latitude) < 0.01
                    && Math.abs(address.getLongitude() - longitude) < 0.01) {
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
        for (Address address : KNOWN) {
            if (found.size() < maxResults && address.getAddressLine(0).toLowerCase(Locale.US)
                    .contains(name.trim().toLowerCase(Locale.US))) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(name, maxResults));
    }
}
