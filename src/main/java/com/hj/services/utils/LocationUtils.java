/*
 * Shared location source of the reminder service. setAddressCallback starts GPS updates from
 * Android's LocationManager, with the page's delay and minimum distance, if they are not running,
 * and hands each fix to the callback, then the fix's address from Android's Geocoder. The callback
 * can be cleared while updates go on; removeLocationUpdatesListener stops them.
 */
package com.hj.services.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class LocationUtils {
    /**
     * Minimum time between updates in milliseconds and minimum distance in metres, set by the
     * page through setLocationDelayConfig; read when updates start.
     */
    public static int delay = 1000;
    public static int minDistanceM = 0;
    private static LocationUtils instance;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private AddressCallback addressCallback;
    private boolean updating = false;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AddressCallback callback = addressCallback;
            if (callback == null) {
                return;
            }
            callback.onGetLocation(location.getLatitude(), location.getLongitude(), location.getSpeed());
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    callback.onGetAddress(addresses.get(0));
                }
            } catch (Exception e) {
                Log.i("LocationUtils", "getFromLocation: " + e.getMessage());
            }
        }
    };

    private LocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void setAddressCallback(AddressCallback callback) {
        addressCallback = callback;
        if (!updating) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, delay, minDistanceM, locationListener, Looper.getMainLooper());
            updating = true;
        }
    }

    public void cleareAddressCallback() {
        addressCallback = null;
    }

    public void removeLocationUpdatesListener() {
        locationManager.removeUpdates(locationListener);
        updating = false;
    }

    public interface AddressCallback {
        void onGetAddress(Address address);

        void onGetLocation(double lat, double lon, float speed);
    }
}
