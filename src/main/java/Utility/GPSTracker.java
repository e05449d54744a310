/*
 * Keeps one shared latest device location. The constructor seeds it with the newest last-known fix
 * across the enabled providers and subscribes to updates from each of them. onLocationChanged then
 * overwrites it with each fix that arrives.
 */
package Utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The one location tracker of the app, made on the first getInstance call with a context; later
 * callers may pass null. Gives 0 while no location is known.
 */
public class GPSTracker implements LocationListener {
    private static GPSTracker instance;
    private Location location;

    public static GPSTracker getInstance(Context context) {
        // The instance is created only once, so a context passed on any later call is ignored.
        if (instance == null)
            instance = new GPSTracker(context);
        return instance;
    }

    private GPSTracker(Context context) {
        if (context == null)
            return;
        // Without the location permission nothing is asked of the LocationManager.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the largest timestamp: a fix at time 2000 replaces one at time
            // 1500.
            if (last != null && (location == null || last.getTime() > location.getTime()))
                location = last;
            // Asks for updates no more often than every 60000 ms and 10 m, delivered on the main
            // thread's looper.
            locationManager.requestLocationUpdates(provider, 60000, 10, this, Looper.getMainLooper());
        }
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the stored fix without comparing its time or accuracy to the current one.
        this.location = location;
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
