/*
 * Stand-in for the arcgistool library's ArcgisToolManager: ties tools to a map view. It builds the
 * measure tool on a tool view and passes the map's gestures to a MapViewOnTouchListener, then to
 * the map's default touch handling so pan and zoom go on.
 */
package cn.sddman.arcgistool.manager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.MapView;

import cn.sddman.arcgistool.listener.MapViewOnTouchListener;
import cn.sddman.arcgistool.view.MeasureToolView;

public class ArcgisToolManager {
    private final Context context;
    private final MapView mapView;

    public ArcgisToolManager(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    public MeasureToolManager builderMeasure(MeasureToolView measureToolView) {
        return new MeasureToolManager(measureToolView);
    }

    public void setMapClickCallBack(MapViewOnTouchListener callBack) {
        mapView.setOnTouchListener(new DefaultMapViewOnTouchListener(context, mapView) {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return callBack.onSingleTapUp(e) || super.onSingleTapUp(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return callBack.onDoubleTap(e) || super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return callBack.onScroll(e1, e2, distanceX, distanceY) || super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onRotate(MotionEvent event, double rotationAngle) {
                return callBack.onRotate(event, rotationAngle) || super.onRotate(event, rotationAngle);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return callBack.onScale(detector) || super.onScale(detector);
            }
        });
    }
}
