/*
 * Stand-in for the arcgistool library's MapViewOnTouchListener: receives the map's gestures.
 * Each method returns false, so the map's own pan and zoom go on.
 */
package cn.sddman.arcgistool.listener;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class MapViewOnTouchListener {
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public boolean onRotate(MotionEvent event, double rotationAngle) {
        return false;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }
}
