/*
 * Part of the ArcGIS Runtime stand-in: the gesture handling shared by DefaultMapViewOnTouchListener
 * and DefaultSceneViewOnTouchListener. onTouch feeds a GestureDetector and a ScaleGestureDetector,
 * which call the gesture callbacks below; by default onScroll pans, onScale zooms by the pinch
 * factor and onDoubleTap zooms in (halves the scale). Every callback returns true.
 */
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public abstract class GeoViewTouchListener implements View.OnTouchListener {
    private final GeoView geoView;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    GeoViewTouchListener(Context context, GeoView geoView) {
        this.geoView = geoView;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return GeoViewTouchListener.this.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return GeoViewTouchListener.this.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return GeoViewTouchListener.this.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return e.getActionMasked() == MotionEvent.ACTION_MOVE && onDoubleTouchDrag(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return GeoViewTouchListener.this.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return GeoViewTouchListener.this.onScale(detector);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    public boolean onDoubleTap(MotionEvent event) {
        geoView.zoom(0.5);
        return true;
    }

    /**
     * Does nothing here, while the ArcGIS default listener zooms on a double-tap followed by a
     * drag.
     */
    public boolean onDoubleTouchDrag(MotionEvent event) {
        return true;
    }

    public boolean onScroll(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
        geoView.pan(distanceX, distanceY);
        return true;
    }

    /**
     * This stub feeds no rotation detector, so onRotate is never called and leaves the view
     * unrotated; the ArcGIS listener rotates the map on a two-finger twist.
     */
    public boolean onRotate(MotionEvent event, double rotationAngle) {
        return true;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        if (detector.getScaleFactor() > 0) {
            geoView.zoom(1 / detector.getScaleFactor());
        }
        return true;
    }
}
