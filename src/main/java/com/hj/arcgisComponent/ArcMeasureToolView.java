/*
 * uni-app component that shows a MeasureToolView and ties it to an ArcMap component named through
 * the "mapname" property. Once linked, an ArcgisToolManager built on that map's view creates the
 * MeasureToolManager that handles length and area measuring, and JS receives an "end" event when a
 * measurement is ended. The "lengthType" and "areaType" properties apply only after the link
 * exists.
 */
package com.hj.arcgisComponent;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import cn.sddman.arcgistool.common.Variable;
import cn.sddman.arcgistool.entity.DrawEntity;
import cn.sddman.arcgistool.listener.MapViewOnTouchListener;
import cn.sddman.arcgistool.listener.MeasureClickListener;
import cn.sddman.arcgistool.manager.ArcgisToolManager;
import cn.sddman.arcgistool.manager.MeasureToolManager;
import cn.sddman.arcgistool.view.MeasureToolView;

import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

public class ArcMeasureToolView extends UniComponent<MeasureToolView> {
    private static String TAG = ArcMeasureToolView.class.getSimpleName();
    /**
     * Stays null until setMapRef finds an ArcMap. Until then the unit setters do nothing.
     */
    private MeasureToolManager measureToolManager;

    public ArcMeasureToolView(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData absComponentData) {
        super(instance, parent, ref, absComponentData);

    }

    public ArcMeasureToolView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData absComponentData) {
        super(instance, parent, absComponentData);

    }


    @Override
    protected MeasureToolView initComponentHostView(Context context) {
        // The view is created with the component's own context and no attributes, and it is sized
        // to wrap its content.
        MeasureToolView hostView = new MeasureToolView(getContext(), null);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hostView.setLayoutParams(layoutParam);

        return hostView;
    }

    /**
     * The value must name a Variable.Measure constant, or valueOf throws IllegalArgumentException.
     * If this property arrives before "mapname" it is dropped, and linking afterwards resets the
     * length unit to KM.
     */
    @UniComponentProp(name = "lengthType")
    public void setLengthType(String type) {
        if (measureToolManager != null) {
            measureToolManager.setLengthType(Variable.Measure.valueOf(type));
        }


    }

    /**
     * Same rules as lengthType. Linking resets the area unit to KM2.
     */
    @UniComponentProp(name = "areaType")
    public void setAreaType(String type) {
        if (measureToolManager != null) {
            measureToolManager.setAreaType(Variable.Measure.valueOf(type));
        }

    }

    /**
     * ref is looked up as a component in this same uni-app instance. If it is not an ArcMap,
     * nothing is linked and the unit setters keep doing nothing.
     */
    @UniComponentProp(name = "mapname")
    public void setMapRef(String ref) {

        Log.i(TAG, "setMapRef: " + ref);
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mUniSDKInstance.getInstanceId(), ref);
        if (component instanceof ArcMap) {
            Log.i(TAG, "setMapRef: gggg");
            ArcgisToolManager arcgisToolManager = new ArcgisToolManager(getContext(), ((ArcMap) component).getHostView());
            // Each successful lookup builds a new ArcgisToolManager and MeasureToolManager on the
            // map's host view, starting with kilometre and square-kilometre units.
            measureToolManager = arcgisToolManager.builderMeasure(getHostView())
                    .setLengthType(Variable.Measure.KM)
                    .setAreaType(Variable.Measure.KM2);
            // Of the measure callbacks, only endClick reaches JS, as the "end" event with no data.
            measureToolManager.setMeasureClickListener(new MeasureClickListener() {
                @Override
                public void lengthClick() {

                }

                @Override
                public void areaClick() {

                }

                @Override
                public void clearClick(DrawEntity currentEntity) {

                }

                @Override
                public void prevClick(boolean canUndo) {

                }

                @Override
                public void nextClick(boolean canRedo) {

                }

                @Override
                public void endClick(DrawEntity currentEntity) {
                    fireEvent("end");
                }
            });
            // Every gesture is passed straight to the default MapViewOnTouchListener handling.
            arcgisToolManager.setMapClickCallBack(new MapViewOnTouchListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return super.onSingleTapUp(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public boolean onRotate(MotionEvent event, double rotationAngle) {
                    return super.onRotate(event, rotationAngle);
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    return super.onScale(detector);
                }
            });
        }

    }
}
