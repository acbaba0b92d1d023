package ru.brilefen.app.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position once, when created: from GPS if it is enabled and has a
 * fix, otherwise from the network provider. Callers must hold a location permission.
 */
public class GPSTracker {

    private Location location;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    break;
                }
            }
        }
    }

    /**
     * True when a position was found.
     */
    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * 0 when no position was found.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    /**
     * 0 when no position was found.
     */
    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
