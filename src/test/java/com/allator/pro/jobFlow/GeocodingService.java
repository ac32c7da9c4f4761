package com.allator.pro.jobFlow;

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
 * which this host lacks: it knows the addresses a test gives it, finds them by name (the typed
 * text is part of the address line) and by position (the nearest within about 200 m).
 */
@Implements(Geocoder.class)
public class GeocodingService {
    /** Kept for the whole run: tests add the addresses they use, at places of their own. */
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

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : KNOWN) {
            if (distance(address, latitude, longitude) < 0.002) {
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
