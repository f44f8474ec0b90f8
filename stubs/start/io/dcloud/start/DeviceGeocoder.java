/*
 * The start's device geocoder (a Robolectric shadow of Android's Geocoder, named in
 * robolectric.properties): it answers the address that the page's last location step gave for
 * that fix, and no address for any other point or for a fix given without one.
 */
package io.dcloud.start;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static double lat, lon;
    private static Address address;

    /** The fix the device is at now, with the address it gives for it (null: none). */
    static synchronized void at(double fixLat, double fixLon, Address fixAddress) {
        lat = fixLat;
        lon = fixLon;
        address = fixAddress;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        synchronized (DeviceGeocoder.class) {
            if (address != null && maxResults > 0 && latitude == lat && longitude == lon) found.add(address);
        }
        return found;
    }

    @Resetter
    public static synchronized void reset() {
        address = null;
    }
}
