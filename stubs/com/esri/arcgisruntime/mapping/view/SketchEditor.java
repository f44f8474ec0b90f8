/*
 * Stand-in for ArcGIS Runtime's SketchEditor. While started on a MapView it receives the view's
 * touches: a single tap adds the tapped map point (POINT: replaces the point; MULTIPOINT: adds a
 * point; line and polygon modes, freehand ones too: appends a vertex) and fires the
 * geometry-changed listeners; a drag pans the view. The geometry is in the view's SR.
 */
package com.esri.arcgisruntime.mapping.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SketchEditor {
    MapView mapView;
    private final List<SketchGeometryChangedListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Point> vertices = new ArrayList<>();
    private SketchCreationMode mode;
    private GestureDetector gestures;

    public void start(SketchCreationMode creationMode) {
        mode = creationMode;
        vertices.clear();
    }

    public void stop() {
        mode = null;
        vertices.clear();
    }

    public boolean isStarted() {
        return mode != null;
    }

    public void addGeometryChangedListener(SketchGeometryChangedListener listener) {
        listeners.add(listener);
    }

    /** The sketch so far, or null when nothing has been added. */
    public Geometry getGeometry() {
        if (mode == null || vertices.isEmpty()) {
            return null;
        }
        switch (mode) {
            case POINT:
                return vertices.get(0);
            case MULTIPOINT:
                return new Multipoint(vertices, vertices.get(0).getSpatialReference());
            case POLYLINE:
            case FREEHAND_LINE:
                return new Polyline(vertices, vertices.get(0).getSpatialReference());
            default:
                return new Polygon(vertices, vertices.get(0).getSpatialReference());
        }
    }

    boolean onTouch(MapView view, MotionEvent event) {
        if (gestures == null) {
            gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (mapView != null) {
                        addVertex(mapView.toMap(e.getX(), e.getY()));
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (mapView != null) {
                        mapView.pan(distanceX, distanceY);
                    }
                    return true;
                }
            });
        }
        gestures.onTouchEvent(event);
        return true;
    }

    private void addVertex(Point p) {
        if (mode == SketchCreationMode.POINT) {
            vertices.clear();
        }
        vertices.add(p);
        Geometry g = getGeometry();
        for (SketchGeometryChangedListener l : listeners) {
            l.geometryChanged(new SketchGeometryChangedEvent(this, g));
        }
    }
}
