package com.allator.pro;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's geocoding service (Google's, behind android.location.Geocoder),
 * which this host lacks (Robolectric's own shadow answers per Geocoder object, and the screens
 * make their own). It knows the places a test gives it; Device.fresh forgets them. A place is
 * found by name when the typed text is part of its address line or names it, and by position
 * when it has a city and lies within about 200 m.
 */
@Implements(Geocoder.class)
public class GeocodingService {
    private static final List<Address> KNOWN = new ArrayList<>();

    public static void forget() {
        KNOWN.clear();
    }

    /** Makes a street address known to the service. */
    public static Address add(String street, String number, String city, String state, String zip, double lat, double lng) {
        Address address = addPlace(number + " " + street, city, state, zip, lat, lng);
        address.setSubThoroughfare(number);
        address.setThoroughfare(street);
        address.setAddressLine(0, number + " " + street + ", " + city + ", " + state + " " + zip + ", USA");
        return address;
    }

    /** Makes a named place known (a city, a lake); one with no city has no address to find by position. */
    public static Address addPlace(String name, String city, String state, String zip, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(zip);
        address.setCountryCode("US");
        address.setLatitude(lat);
        address.setLongitude(lng);
        KNOWN.add(address);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : KNOWN) {
            if (address.getLocality() != null && distance(address, latitude, longitude) < 0.002) {
                found.add(address);
            }
        }
        found.sort(Comparator.comparingDouble(a -> distance(a, latitude, longitude)));
        return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
    }

    private static double distance(Address address, double latitude, double longitude) {
        return Math.hypot(address.getLatitude() - latitude, address.getLongitude() - longitude);
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        final String text = name.trim().toLowerCase(Locale.US);
        List<Address> found = new ArrayList<>();
        for (Address address : KNOWN) {
            if (inLine(address, text) || text.contains(address.getFeatureName().toLowerCase(Locale.US))) {
                found.add(address);
            }
        }
        // The closest match first: the text found in an address line, then the longest name.
        found.sort(Comparator.comparing((Address a) -> !inLine(a, text)).thenComparing(a -> -a.getFeatureName().length()));
        return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
    }

    private static boolean inLine(Address address, String text) {
        return address.getAddressLine(0) != null && address.getAddressLine(0).toLowerCase(Locale.US).contains(text);
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(name, maxResults));
    }
}
