/* Stand-in for ArcGIS Runtime's DefaultMapViewOnTouchListener: pan, zoom and tap gestures on a MapView (see GeoViewTouchListener). */
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;

public class DefaultMapViewOnTouchListener extends GeoViewTouchListener {
    protected final MapView mMapView;

    public DefaultMapViewOnTouchListener(Context context, MapView mapView) {
        super(context, mapView);
        mMapView = mapView;
    }
}
