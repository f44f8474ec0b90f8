/*
 * Stand-in for ArcGIS Runtime's MapView: the 2D GeoView. Its spatial reference is its map's (the
 * first base layer that has one), else Web Mercator 3857. Navigation applies at once and answers a
 * completed future. While a sketch editor set on it is started, touches go to the editor instead
 * of the view's OnTouchListener.
 */
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.Task;
import com.esri.arcgisruntime.mapping.ArcGISMap;

public class MapView extends GeoView {
    private ArcGISMap map;
    private SketchEditor sketchEditor;
    private LocationDisplay locationDisplay;
    private OnTouchListener touchListener;

    public MapView(Context context) {
        super(context);
        super.setOnTouchListener((v, event) -> {
            if (sketchEditor != null && sketchEditor.isStarted()) {
                return sketchEditor.onTouch(this, event);
            }
            return touchListener != null && touchListener.onTouch(v, event);
        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public ArcGISMap getMap() {
        return map;
    }

    public void setMap(ArcGISMap map) {
        setModel(map);
        this.map = map;
    }

    @Override
    public SpatialReference getSpatialReference() {
        SpatialReference sr = map == null ? null : map.getSpatialReference();
        // Falls back to Web Mercator, where the ArcGIS MapView gives null while it has no spatial
        // reference.
        return sr != null ? sr : SpatialReference.create(3857);
    }

    public double getMapScale() {
        return scale();
    }

    public Polygon getVisibleArea() {
        return visibleArea();
    }

    public Point screenToLocation(android.graphics.Point screenPoint) {
        return toMap(screenPoint.x, screenPoint.y);
    }

    public android.graphics.Point locationToScreen(Point mapPoint) {
        double[] s = toScreen(mapPoint);
        return new android.graphics.Point((int) Math.round(s[0]), (int) Math.round(s[1]));
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point center) {
        // The ArcGIS call animates this move, while the stub jumps to it.
        setView(center, Double.NaN);
        return Task.done(true);
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point center, double scale) {
        setView(center, scale);
        return Task.done(true);
    }

    public ListenableFuture<Boolean> setViewpointScaleAsync(double scale) {
        setView(null, scale);
        return Task.done(true);
    }

    public SketchEditor getSketchEditor() {
        return sketchEditor;
    }

    public void setSketchEditor(SketchEditor sketchEditor) {
        if (this.sketchEditor != null) {
            this.sketchEditor.mapView = null;
        }
        this.sketchEditor = sketchEditor;
        if (sketchEditor != null) {
            sketchEditor.mapView = this;
        }
    }

    public LocationDisplay getLocationDisplay() {
        if (locationDisplay == null) {
            locationDisplay = new LocationDisplay(this);
        }
        return locationDisplay;
    }

    @Override
    public void dispose() {
        if (locationDisplay != null) {
            locationDisplay.stop();
        }
        super.dispose();
    }
}
