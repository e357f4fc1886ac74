/*
 * Turns each GPS fix into a "latitude,longitude" string in a shared static field, so any reader
 * elsewhere sees only the most recent fix. The constructor registers the object with the location
 * manager itself, so creating an instance is what starts the updates.
 */
package com.briretix.hr.userentryappmobile.services.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.briretix.hr.userentryappmobile.utils.Constants;

/**
 * Listens for GPS fixes and keeps the newest in Constants.lastValidLocation. MainActivity makes
 * it once the location permission is granted.
 */
public class MyServiceGPS implements LocationListener {
    /**
     * The lint check is silenced, so callers must create this only after location permission is
     * granted, or requestLocationUpdates throws a SecurityException.
     */
    @SuppressLint("MissingPermission")
    public MyServiceGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A minimum time of 0 ms and a minimum distance of 0 m ask for every fix the GPS provider
        // reports.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The field is overwritten on each fix; for example, 45.815 and 15.9819 give
        // "45.815,15.9819".
        Constants.lastValidLocation = location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * Status, enable and disable events are ignored, so lastValidLocation keeps its last value
     * when GPS goes off.
     */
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
