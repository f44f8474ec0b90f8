/*
 * Stand-in for ArcGIS Runtime's LocationDisplay: startAsync asks Android's LocationManager for GPS
 * updates (no minimum time or distance, delivered on the main looper); without the fine or coarse
 * location permission it stays stopped. Each fix becomes a Point(lon, lat[, altitude], 4326); with
 * an auto-pan mode other than OFF the view is centred on it; then the listeners get it.
 */
package com.esri.arcgisruntime.mapping.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.Symbol;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationDisplay {
    public enum AutoPanMode {
        OFF, RECENTER, NAVIGATION, COMPASS_NAVIGATION
    }

    public interface LocationChangedListener {
        void onLocationChanged(LocationChangedEvent locationChangedEvent);
    }

    public static class LocationChangedEvent extends EventObject {
        private final LocationDataSource.Location location;

        public LocationChangedEvent(LocationDisplay source, LocationDataSource.Location location) {
            super(source);
            this.location = location;
        }

        public LocationDataSource.Location getLocation() {
            return location;
        }
    }

    private final MapView mapView;
    private final List<LocationChangedListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener gpsListener = this::onFix;
    private AutoPanMode autoPanMode = AutoPanMode.OFF;
    private boolean started;

    LocationDisplay(MapView mapView) {
        this.mapView = mapView;
    }

    public void setAutoPanMode(AutoPanMode autoPanMode) {
        this.autoPanMode = autoPanMode == null ? AutoPanMode.OFF : autoPanMode;
    }

    /**
     * Returns nothing, unlike the ArcGIS method, which returns a future.
     */
    public void startAsync() {
        Context context = mapView.getContext();
        if (started || (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        try {
            // Only the GPS provider is asked, while the ArcGIS default data source also uses
            // network positions.
            manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gpsListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("LocationDisplay", "location updates refused: " + e.getMessage());
        }
    }

    public void stop() {
        if (started) {
            manager().removeUpdates(gpsListener);
            started = false;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void addLocationChangedListener(LocationChangedListener listener) {
        listeners.add(listener);
    }

    public boolean removeLocationChangedListener(LocationChangedListener listener) {
        return listeners.remove(listener);
    }

    public Symbol getPingAnimationSymbol() {
        return new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, 0x8000A0FF, 30);
    }

    private LocationManager manager() {
        return (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private void onFix(Location fix) {
        SpatialReference wgs84 = SpatialReference.create(4326);
        Point position = fix.hasAltitude()
                ? new Point(fix.getLongitude(), fix.getLatitude(), fix.getAltitude(), wgs84)
                : new Point(fix.getLongitude(), fix.getLatitude(), wgs84);
        // Any mode but OFF recentres on every fix, whereas ArcGIS NAVIGATION and
        // COMPASS_NAVIGATION also turn the map.
        if (autoPanMode != AutoPanMode.OFF) {
            mapView.setViewpointCenterAsync(position);
        }
        // Only the position is passed on, without the accuracy, speed or course an ArcGIS location
        // carries.
        LocationChangedEvent event = new LocationChangedEvent(this, new LocationDataSource.Location(position));
        for (LocationChangedListener l : listeners) {
            l.onLocationChanged(event);
        }
    }
}
