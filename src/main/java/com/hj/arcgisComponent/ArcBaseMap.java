/*
 * Base uni-app component that hosts the ArcGIS GeoView returned by initGeoView and exposes JS
 * methods to project geometry, identify graphics at a screen point and draw point markers. Markers
 * added singly share one overlay that is created lazily and held in symbolGraphicsOverlay. Each
 * addSymbolList call adds a new overlay and reports its position, which setOverLayerVisiable and
 * clearGraphicsByOverlayIndex take as their index. Viewpoint changes reach JS as a
 * "viewpointChange" event. initComponentHostView must run before any JS method, because every
 * method reads geoView.
 */
package com.hj.arcgisComponent;

import android.content.Context;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.GeoView;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedEvent;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedListener;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.util.ListenableList;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArcBaseMap<T extends GeoView> extends UniComponent<T> {
    /**
     * Same object as the host view, stored as a plain GeoView so the JS methods can use it without
     * the type parameter.
     */
    protected GeoView geoView;
    /**
     * Holds the overlay shared by addMarkSymbol and addPicMarkSymbol. It is null until the first
     * marker is added and is reset to null by clearGraphicsOverlay.
     */
    GraphicsOverlay symbolGraphicsOverlay;


    public ArcBaseMap(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData absComponentData) {
        super(instance, parent, ref, absComponentData);
        // The runtime license is set on every construction, before initComponentHostView creates
        // any map view.
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE_KEY");
    }

    public ArcBaseMap(UniSDKInstance instance, AbsVContainer parent, AbsComponentData absComponentData) {
        super(instance, parent, absComponentData);
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE_KEY");
    }


    @Override
    protected T initComponentHostView(Context context) {
        // initGeoView must return a non-null view here, or the listener registration below throws.
        geoView = initGeoView(context);
        geoView.addViewpointChangedListener(new ViewpointChangedListener() {
            @Override
            public void viewpointChanged(ViewpointChangedEvent viewpointChangedEvent) {
                // The event payload wraps the map from getExtends under the key "detail".
                Map<String, Object> detail=getExtends();
                Map<String, Object> data =new HashMap<>();
                data.put("detail",detail);
                fireEvent("viewpointChange",data);
            }
        });
        // The cast is unchecked. It holds only if initGeoView returned an instance of T.
        return (T) geoView;
    }


    /**
     * Converts an ArcGIS JSON geometry to the spatial reference with the given wkid and returns
     * the result as JSON. It runs off the UI thread.
     */
    @JSMethod(uiThread = false)
    public JSONObject project(JSONObject inPT, int wkid) {
        Geometry geometry = GeometryEngine.project(Geometry.fromJson(inPT.toJSONString()), SpatialReference.create(wkid));//inPT为待转换的地理要素
        return JSONObject.parseObject(geometry.toJson());
    }


    @JSMethod(uiThread = false)
    public int getWkid() {
        // Reports the wkid of the spatial reference the view currently uses.
        return geoView.getSpatialReference().getWkid();
    }

    /**
     * 通过屏幕坐标查询需要查询的结果
     * 方法中必须带有回调
     */
    @JSMethod
    public void queryFutureWithScreenPoint(JSONObject message, final UniJSCallback callback) {
        // x and y are screen pixels. A missing key reads as 0 through getIntValue.
        final android.graphics.Point clickPoint = new android.graphics.Point();
        clickPoint.set(message.getIntValue("x"), message.getIntValue("y"));
        //返回查询结果
        final ListenableFuture<List<IdentifyGraphicsOverlayResult>> identifyFuture = geoView.identifyGraphicsOverlaysAsync(clickPoint, 10, false); //点击位置的像素坐标
        // The map starts with success false and is filled in later from the done listener. The 10
        // passed above is the pixel tolerance, and false asks for every graphic at the point
        // rather than only the top one.
        final Map<String, Object> result = new HashMap<>();
        result.put("success", false);
        identifyFuture.addDoneListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() does not block here, because the listener runs only after the future
                    // has completed.
                    final List<IdentifyGraphicsOverlayResult> identifyGraphicsOverlayResultList = identifyFuture.get();
                    final List<Map<String, Object>> graphicList = new ArrayList<>();
                    //收集所有命中图形的属性
                    for (IdentifyGraphicsOverlayResult identifyGraphicsOverlayResult : identifyGraphicsOverlayResultList) {
                        for (Graphic graphic : identifyGraphicsOverlayResult.getGraphics()) {
                            graphicList.add(graphic.getAttributes());
                        }
                    }
                    result.put("success", true);
                    result.put("data", graphicList);
                } catch (Exception e) {
                    // On failure, the exception message replaces the boolean under "success" and
                    // no "data" key is set.
                    result.put("success", e.getMessage());
                }
                // The callback is invoked exactly once, whether the identify succeeded or failed.
                callback.invoke(result);
            }
        });

    }

    /**
     * 在GeoView上加一个图标
     *
     * @param message
     */
    @JSMethod
    public void addMarkSymbol(JSONObject message) {

        //空间参考
        SpatialReference sr;
        //点
        com.esri.arcgisruntime.geometry.Point point;
        //是否设置的有空间参考
        int wkid = message.getIntValue("wkid");
        // A missing or zero "wkid" falls back to the view's spatial reference. Otherwise
        // SpatialReference.create(wkid) is used. x defaults to 0 when absent, but y is read with
        // getDouble and unboxed, so y must be present.
        if (wkid == 0) {
            sr = this.geoView.getSpatialReference();
            point = new com.esri.arcgisruntime.geometry.Point(message.getDoubleValue("x"), message.getDouble("y"), sr);
        } else {
            sr = SpatialReference.create(wkid);

            point = new com.esri.arcgisruntime.geometry.Point(message.getDoubleValue("x"), message.getDouble("y"), sr);
        }

        // 图标
        SimpleMarkerSymbol.Style style = SimpleMarkerSymbol.Style.CIRCLE;
        // The "sytle" key must name a SimpleMarkerSymbol.Style constant such as "SQUARE", or
        // valueOf throws IllegalArgumentException.
        if (message.get("sytle") != null) {
            style = SimpleMarkerSymbol.Style.valueOf(message.getString("sytle"));
        }
        int color = Color.RED;
        if (message.get("color") != null) {
            // The color is hex RRGGBB or AARRGGBB. For example, "FF0000" gives opaque red,
            // 0xFFFF0000, and "80FF0000" half-transparent red.
            color = Color.parseColor("#" + message.getString("color"));
        }
        // The shared overlay is appended to the end of the view's overlay list the first time any
        // single marker is added.
        if (symbolGraphicsOverlay == null) {
            symbolGraphicsOverlay = new GraphicsOverlay();
            this.geoView.getGraphicsOverlays().add(symbolGraphicsOverlay);
        }
        // The marker size is fixed at 10.
        SimpleMarkerSymbol simpleMarkerSymbol = new SimpleMarkerSymbol(style, color, 10);
        Graphic pointGraphic = new Graphic(point, simpleMarkerSymbol);
        // Only the entries of the optional "item" object become graphic attributes.
        if (message.get("item") != null) {
            pointGraphic.getAttributes().putAll(message.getJSONObject("item"));
        }
        symbolGraphicsOverlay.getGraphics().add(pointGraphic);
    }

    /**
     * 设置指定图层的可见性
     *
     * @param index
     * @param visible
     */
    @JSMethod
    public void setOverLayerVisiable(int index, boolean visible) {
        // index is a position in the view's overlay list. An out-of-range value makes get throw.
        GraphicsOverlay overlay = this.geoView.getGraphicsOverlays().get(index);
        overlay.setVisible(visible);
    }

    @JSMethod
    public void clearGraphicsOverlay() {
        ListenableList<GraphicsOverlay> graphicsOverlayListenableList = this.geoView.getGraphicsOverlays();
        // Removes every overlay on the view, not only those created here. Clearing the field makes
        // the next single marker create and add a fresh shared overlay.
        graphicsOverlayListenableList.removeAll(graphicsOverlayListenableList);
        symbolGraphicsOverlay = null;
    }

    @JSMethod
    public void clearGraphicsByOverlayIndex(int index) {
        GraphicsOverlay overlay = this.geoView.getGraphicsOverlays().get(index);
        // Empties the overlay at that position but leaves it in the list, so indexes of later
        // overlays stay valid.
        overlay.getGraphics().removeAll(overlay.getGraphics());

    }


    /**
     * 在GeoView上新建图层并加一组图标，回调返回图层序号
     *
     * @param points
     */
    @JSMethod
    public void addSymbolList(JSONArray points, final UniJSCallback callback) {

        // Each call gets its own overlay, separate from symbolGraphicsOverlay.
        GraphicsOverlay mPointsOverlay = new GraphicsOverlay();
        //空间参考
        SpatialReference sr;
        //点
        com.esri.arcgisruntime.geometry.Point point;
        //是否设置的有空间参考
        for (JSONObject message : (Iterable<JSONObject>) (Iterable) points) {
            int wkid = message.getIntValue("wkid");
            if (wkid == 0) {
                sr = this.geoView.getSpatialReference();
                // Unlike addMarkSymbol, positions come from "longitude" and "latitude", and
                // "latitude" must be present.
                point = new com.esri.arcgisruntime.geometry.Point(message.getDoubleValue("longitude"), message.getDouble("latitude"), sr);
            } else {
                sr = SpatialReference.create(wkid);
                point = new com.esri.arcgisruntime.geometry.Point(message.getDoubleValue("longitude"), message.getDouble("latitude"), sr);
            }
            // 图标
            SimpleMarkerSymbol.Style style = SimpleMarkerSymbol.Style.CIRCLE;
            if (message.get("sytle") != null) {
                style = SimpleMarkerSymbol.Style.valueOf(message.getString("sytle"));
            }
            int color = Color.RED;
            if (message.get("color") != null) {
                color = Color.parseColor("#" + message.getString("color"));
            }
            SimpleMarkerSymbol simpleMarkerSymbol = new SimpleMarkerSymbol(style, color, 10);
            Graphic pointGraphic = new Graphic(point, simpleMarkerSymbol);
            // The whole point object, coordinates and style keys included, is copied into the
            // graphic's attributes.
            pointGraphic.getAttributes().putAll(message);
            mPointsOverlay.getGraphics().add(pointGraphic);
        }

        Map<String, Integer> callBackvalue = new HashMap<>();
        // The index is the list size taken before the add, so it equals the position the new
        // overlay receives. For example, with 2 overlays the callback reports 2 and the overlay
        // lands at position 2. The callback fires before the overlay is added.
        callBackvalue.put("index", this.geoView.getGraphicsOverlays().size());
        callback.invoke(callBackvalue);
        this.geoView.getGraphicsOverlays().add(mPointsOverlay);

    }

    /**
     * 在GeoView上加一个图标
     *
     * @param message
     */
    @JSMethod
    public void addPicMarkSymbol(JSONObject message) {

        //空间参考
        SpatialReference sr;
        //点
        com.esri.arcgisruntime.geometry.Point point;
        //是否设置的有空间参考
        int wkid = message.getIntValue("wkid");
        if (wkid == 0) {
            sr = this.geoView.getSpatialReference();
            point = new com.esri.arcgisruntime.geometry.Point(message.getDoubleValue("x"), message.getDouble("y"), sr);
        } else {
            sr = SpatialReference.create(wkid);
            point = new com.esri.arcgisruntime.geometry.Point(message.getDoubleValue("x"), message.getDouble("y"), sr);
        }
        // URL path to marker image, as item is first downloaded
        PictureMarkerSymbol mPinSourceSymbol = new PictureMarkerSymbol(message.getString("url"));
        // A missing "height" or "width" reads as 0.
        mPinSourceSymbol.setHeight(message.getIntValue("height"));
        mPinSourceSymbol.setWidth(message.getIntValue("width"));
        Graphic pointGraphic = new Graphic(point, mPinSourceSymbol);
        if (message.get("item") != null) {
            pointGraphic.getAttributes().putAll(message.getJSONObject("item"));
        }

        // Picture markers share the same lazily created overlay as addMarkSymbol.
        if (symbolGraphicsOverlay == null) {
            symbolGraphicsOverlay = new GraphicsOverlay();
            this.geoView.getGraphicsOverlays().add(symbolGraphicsOverlay);
        }
        symbolGraphicsOverlay.getGraphics().add(pointGraphic);
    }

    /**
     * Hook for the concrete view. It returns null here, and initComponentHostView needs a non-null
     * GeoView from it.
     */
    protected T initGeoView(Context context) {
        return null;
    }


    /**
     * Supplies the "detail" payload of the viewpointChange event. It returns null here and cannot
     * be overridden, since it is final.
     */
    protected final Map<String, Object> getExtends() {
        return null;
    }
}
