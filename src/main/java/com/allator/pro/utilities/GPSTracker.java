/*
 * Holds the last coordinates reported to it as a LocationListener. Construction checks the
 * permission, registers for updates on each enabled provider (network, then GPS) and seeds the
 * fields from each provider's cached fix. Later updates keep overwriting the same two fields until
 * stopUsingGPS removes the listener.
 */
package com.allator.pro.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * The device position from LocationManager: the last known fix of the network or GPS provider,
 * kept up to date until stopUsingGPS() is called. Without the fine location permission, or with both
 * providers off, latitude and longitude stay 0.
 */
public class GPSTracker implements LocationListener {
    /**
     * Updates arrive at most once a minute, and only after a move of at least 10 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private double latitude;
    private double longitude;
    private LocationManager locationManager;

    public GPSTracker(Context context) {
        getLocation(context);
    }

    @SuppressLint("MissingPermission")
    private void getLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // Network is asked first and GPS second, so when both have a cached fix the GPS one ends
        // up in the fields.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Without a Looper argument, the listener is called on the current thread's
                // Looper, so the constructor must run on a thread that has one, such as the main
                // thread.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                }
            }
        }
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            // Does nothing when the constructor returned before getting the manager.
            locationManager.removeUpdates(this);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
