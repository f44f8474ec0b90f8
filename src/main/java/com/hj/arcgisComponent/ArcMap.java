/*
 * Hosts an ArcGIS Runtime MapView as a uni-app component and exposes map control, layers, markers,
 * sketching, queries and device location to script. initComponentHostView builds the view once.
 * After that, every script-callable method changes the same shared map: its basemap layer list,
 * its operational layers, or the view's ordered list of graphics overlays. Results return to
 * script in two ways: through UniJSCallback arguments, which are often invoked later from load or
 * query completion listeners, or through fireEvent events. The mapView field is dereferenced
 * almost everywhere, so calls are only valid between initComponentHostView and destroy or
 * onActivityDestroy, which dispose the view and null it.
 */
package com.hj.arcgisComponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.Geodatabase;
import com.esri.arcgisruntime.data.GeodatabaseFeatureTable;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.data.TileCache;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISSublayer;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.layers.WebTiledLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadStatusChangedEvent;
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener;
import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.BasemapStyle;
import com.esri.arcgisruntime.mapping.MobileMapPackage;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.mapping.view.SketchCreationMode;
import com.esri.arcgisruntime.mapping.view.SketchEditor;
import com.esri.arcgisruntime.mapping.view.SketchGeometryChangedEvent;
import com.esri.arcgisruntime.mapping.view.SketchGeometryChangedListener;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedEvent;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedListener;
import com.esri.arcgisruntime.symbology.MarkerSymbol;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleRenderer;
import com.esri.arcgisruntime.util.ListenableList;
import com.hj.arcgisComponent.layer.ClusterLayer;
import com.hj.arcgisComponent.tianditu.TDTLayer;
import com.hj.arcgisComponent.tianditu.TDTLayer2;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.xwdz.download.core.DownloadEntry;
import com.xwdz.download.core.QuietDownloader;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutionException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Extends ArcBaseMap, typed to MapView so the base component hosts the map view. Implements
 * EasyPermissions.PermissionCallbacks so that location permission results requested in
 * startLocation come back to onPermissionsGranted and onPermissionsDenied here.
 */
public class ArcMap extends ArcBaseMap<MapView> implements EasyPermissions.PermissionCallbacks {

    private static String TAG = "ArcMap";
    /**
     * The single view created in initComponentHostView. Most methods use it without a null check.
     * Both destroy paths dispose it and set it to null, and the viewpoint and tap listeners test
     * for that null.
     */
    private MapView mapView;
    private SimpleMarkerSymbol mPointSymbol;
    private SimpleLineSymbol mLineSymbol;
    private SimpleFillSymbol mFillSymbol;
    /**
     * Created on demand by createSKetch and attached to mapView. stopEdit stops it and sets it
     * back to null, so the next draw mode builds and attaches a fresh editor with no old
     * listeners.
     */
    private SketchEditor mSketchEditor;
    /**
     * Taken from mapView in locationDisplay. Until then it is null, which is why stopLocation
     * checks it before stopping.
     */
    private LocationDisplay mLocationDisplay;
    /**
     * The listener locationDisplay added last; a later start removes it before adding its own.
     */
    private LocationDisplay.LocationChangedListener locationChangedListener;
    /**
     * Overlay made by createOverLayer and appended to the end of the view's overlay list.
     * createSKetch only makes one while this is still null.
     */
    private GraphicsOverlay mGraphicsOverlay;
    /**
     * Read by nothing: the location paths use localCallback.
     */
    private UniJSCallback callback;
    /**
     * Stored by startLocation, then used by onPermissionSuccess and onActivityResult when
     * permission must be granted first. Once it is non-null, locationDisplay keeps its callback
     * alive across location updates instead of invoking it a single time.
     */
    private UniJSCallback localCallback;
    private int currentLayoutIndex = 0;
    private static final int REQ_CODE = 10001;//权限请求码
    /**
     * Created together with the first callout content. Later showCallOut calls reuse it and only
     * replace its text.
     */
    TextView ptextView = null;//显示坐标
    /**
     * Overwritten on every showCallOut. The confirm button's listener is built only once, so this
     * field makes it report to the most recent caller.
     */
    UniJSCallback callOutcallback;
    /**
     * Shared marker overlay, created lazily and appended by addMarkSymbol and addPicMarkSymbol.
     * clearGraphicsOverlay resets it to null, so the next marker call creates a new overlay and
     * re-adds it at the end of the list.
     */
    GraphicsOverlay symbolGraphicsOverlay;
    /**
     * Daemon timer, because of the true argument, running the AnimateTask tasks scheduled by
     * addMarkSymbol. As a daemon thread it does not keep the process alive on its own.
     */
    private Timer timer = new Timer(true);
    /**
     * Fine and coarse location. onPermissionsDenied copies indexes 0 and 1, so it depends on this
     * array keeping these two entries in this order.
     */
    private String[] permissions = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Both constructors only forward to ArcBaseMap. The view itself is created later, when the
     * framework calls initComponentHostView.
     */
    public ArcMap(UniSDKInstance uniSDKInstance, AbsVContainer absVContainer, int i, AbsComponentData absComponentData) {
        super(uniSDKInstance, absVContainer, i, absComponentData);
    }


    public ArcMap(UniSDKInstance uniSDKInstance, AbsVContainer absVContainer, AbsComponentData absComponentData) {
        super(uniSDKInstance, absVContainer, absComponentData);
    }

    /**
     * Builds the MapView around an empty ArcGISMap, fills the parent, and wires three things: the
     * map-load events, the viewpoint event and the touch listener. It then returns the view as the
     * component's host view. Basemap content arrives later from the baseMap property or the add
     * methods.
     */
    @Override
    protected MapView initComponentHostView(Context context) {
        // Sets the runtime license first, before the ArcGISMap and MapView below are constructed.
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE_KEY");
        Log.i(TAG, "initComponentHostView: 初始化");
        ArcGISMap map = new ArcGISMap();

        mapView = new MapView(context);
        geoView = mapView;
        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.setScrollContainer(false);
        // 给 map view 设置要被展示的 Map 对象
        mapView.setMap(map);
        // Hides the attribution text strip drawn over the map.
        mapView.setAttributionTextVisible(false);
        // These two maps are created once and captured by the load listener, so the payload is
        // filled only when loading ends. For example, a successful load fires load with
        // {detail:{eventCode:"LOADED",status:1}}.
        Map detail = new HashMap();
        Map data = new HashMap();

        // Runs once the map reaches a final load state. LOADED fires load with status 1;
        // FAILED_TO_LOAD fires loaderr with eventCode LOAD_FAIL and status 2. Any other state
        // fires nothing.
        map.addDoneLoadingListener(() -> {
            switch (map.getLoadStatus()) {
                case LOADED:
                    Log.i(TAG, "initComponentHostView: LOADED");
                    detail.put("eventCode", "LOADED");
                    detail.put("status", 1);
                    data.put("detail", detail);
                    fireEvent("load", data);
                    break;
                case FAILED_TO_LOAD:
                    Log.i(TAG, "initComponentHostView: LOAD_FAIL");
                    detail.put("eventCode", "LOAD_FAIL");
                    detail.put("status", 2);
                    data.put("detail", detail);
                    fireEvent("loaderr", data);
                default:
                    break;
            }
        });


        // Every viewpoint change, whether pan, zoom or rotation, reports the visible extent to
        // script as a viewpointChange event in WGS84 (wkid 4326).
        mapView.addViewpointChangedListener(new ViewpointChangedListener() {
            @Override
            public void viewpointChanged(ViewpointChangedEvent viewpointChangedEvent) {
                // Events can still arrive after destroy has nulled mapView, so the listener
                // returns quietly in that case.
                if (mapView == null) {
                    return;
                }
                // BOUNDING_GEOMETRY gives the geometry covering the visible area. The result can
                // be null before the view has a viewpoint, hence the check that follows.
                Viewpoint viewpoint = mapView.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY);

                if (viewpoint != null) {

                    // Projecting to 4326 lets script always receive longitude and latitude,
                    // whatever spatial reference the basemap uses.
                    Geometry geometry = GeometryEngine.project(viewpoint.getTargetGeometry(), SpatialReference.create(4326));
                    Map detail = new HashMap();
                    JSONObject obj1 = new JSONObject();
                    obj1.put("x", geometry.getExtent().getXMax());
                    obj1.put("y", geometry.getExtent().getYMax());

                    JSONObject obj2 = new JSONObject();
                    obj2.put("x", geometry.getExtent().getXMin());
                    obj2.put("y", geometry.getExtent().getYMin());
                    // point is the north-east corner (xmax, ymax) and point1 is the south-west
                    // corner (xmin, ymin). For example, a view over a city might give point
                    // {x:117.3,y:40.1} and point1 {x:116.1,y:39.4}.
                    detail.put("point", obj1);
                    detail.put("point1", obj2);

                    Map data = new HashMap();
                    data.put("detail", detail);
                    Log.i(TAG, "viewpointChanged: " + detail.toString());
                    fireEvent("viewpointChange", data);
                }
            }
        });
        // Touch handling is installed here, at creation. stopEdit installs it again after
        // sketching ends.
        addSignTapListener();
        Log.i(TAG, "initComponentHostView: " + mapView.getHeight());
        return mapView;
    }

    /**
     * Replaces the view's touch listener with one that extends DefaultMapViewOnTouchListener, so
     * normal pan and zoom still work. It also raises raw touch events and a singleTap event
     * carrying both map and screen coordinates.
     */
    @JSMethod
    public void addSignTapListener() {

        mapView.setOnTouchListener(new DefaultMapViewOnTouchListener(getContext(), mapView) {
            @Override
            public boolean onDoubleTouchDrag(MotionEvent event) {
                return super.onDoubleTouchDrag(event);
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Events are fired before super.onTouch, so script hears every raw action even
                // when the gesture handling consumes it. ACTION_MOVE fires ontouch once per move
                // event, which can be many times per drag.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    fireEvent("touchend");
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    fireEvent("ontouch");
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    fireEvent("touchstart");
                }
                return super.onTouch(view, motionEvent);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Once the view is gone there is nothing to convert, so the tap only goes to the
                // default handling.
                if (null == mapView) {
                    return super.onSingleTapConfirmed(event);
                }
                // Screen pixels are rounded to ints for android.graphics.Point. For example, a tap
                // at (120.6, 48.2) becomes (121, 48).
                Point screenPoint = new Point(Math.round(event.getX()), Math.round(event.getY()));
                // screenToLocation gives the tap in the map's own spatial reference, and the
                // result is then projected to 4326.
                Geometry mapPoint = GeometryEngine.project(mapView.screenToLocation(screenPoint), SpatialReference.create(4326));
                if (mapPoint != null) {
                    // The payload is the point's Esri JSON plus a screen object. For example:
                    // {x:116.4,y:39.9,spatialReference:{wkid:4326},screen:{x:121,y:48}}.
                    JSONObject jsonObject = JSONObject.parseObject(mapPoint.toJson());
                    Map screen = new HashMap();
                    screen.put("x", Math.round(event.getX()));
                    screen.put("y", Math.round(event.getY()));
                    jsonObject.put("screen", screen);
                    Map detail = new HashMap();
                    detail.put("detail", jsonObject);
                    fireEvent("singleTap", detail);
                }
                // super is called on every path, so the default single-tap behaviour still runs
                // after the event.
                return super.onSingleTapConfirmed(event);
            }
        });
    }

    /**
     * Sends the current map scale under the key scale as a string, because the double is
     * concatenated with an empty string. For example, a scale of 50000 arrives as
     * {scale:"50000.0"}.
     */
    @JSMethod
    public void getScale(UniJSCallback uniJSCallback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("scale", mapView.getMapScale() + "");
        uniJSCallback.invoke(jsonObject);
    }

    /**
     * Parses Esri geometry JSON, projects it to the requested wkid and returns it as JSON. It runs
     * off the UI thread and returns synchronously to script. For example, a point with wkid 3857
     * and a target of 4326 comes back in longitude/latitude.
     */
    @Override
    @JSMethod(uiThread = false)
    public JSONObject project(JSONObject options, int wkid) {
        Geometry geometry = Geometry.fromJson(options.toJSONString());
        geometry = GeometryEngine.project(geometry, SpatialReference.create(wkid));
        return JSONObject.parseObject(geometry.toJson());
    }


    /**
     * Handles the baseMap property. The option keys choose a branch: type means offline downloads,
     * url means a single service or the keyword tianditu, and urls means a stacked list. Scale
     * limits, scale and center are applied afterwards.
     */
    @UniComponentProp(name = "baseMap")
    public void setBaseMap(JSONObject options) {

        // Returns early once any base layer exists, so the first value that adds layers wins.
        // Later property updates change nothing, including their scale and center keys.
        if (mapView.getMap().getBasemap().getBaseLayers().size() > 0) {
            return;
        }
        // With type set, the empty basemap installed next receives the layers of a downloaded
        // file. addOfflineMap finds that file by the download id given in url.
        if (options.get("type") != null) {
            Basemap map = new Basemap(new ArrayList<>(), null);
            this.mapView.getMap().setBasemap(map);
            if (options.get("url") != null) {
                addOfflineMap(options.getString("url"), null);
            } else if (options.get("urls") != null) {

                Object[] imgSrcs = options.getJSONArray("urls").toArray();
                List<Layer> layers = new ArrayList<>();
                Log.i(TAG, "setBaseMaps: " + options.get("urls"));
                for (Object url : imgSrcs) {
                    addOfflineMap(url.toString(), null);
                }
                layers.addAll(this.mapView.getMap().getBasemap().getBaseLayers());
                layers.get(0).setVisible(true);
                layers.get(0).addDoneLoadingListener(() -> {
                    if (layers.get(0).getLoadStatus() == LoadStatus.LOADED) {
                        fireEvent("baseLayerLoad", new HashMap());
                    }
                });
            }

        } else if (options.get("url") != null) {
            String urlStr = options.getString("url");
            Log.i(TAG, "setBaseMap: " + urlStr);
            // The keyword tianditu builds a vector base plus a Chinese annotation layer from
            // TDTLayer2. The annotation layer is added second, so it draws above the base.
            if (urlStr.equals("tianditu")) {
                Basemap map = new Basemap();
                this.mapView.getMap().setBasemap(map);
                WebTiledLayer baseLayer = TDTLayer2.CreateTianDiTuTiledLayer(TDTLayer2.LayerType.TIANDITU_VECTOR_2000);
                this.mapView.getMap().getBasemap().getBaseLayers().add(baseLayer);
                WebTiledLayer aNoteLayer = TDTLayer2.CreateTianDiTuTiledLayer(TDTLayer2.LayerType.TIANDITU_VECTOR_ANNOTATION_CHINESE_2000);
                this.mapView.getMap().getBasemap().getBaseLayers().add(aNoteLayer);
                // Here baseLayerLoad carries an empty payload. It fires whenever the base layer
                // finishes loading, because the load status is not checked.
                baseLayer.addDoneLoadingListener(() -> {
                    fireEvent("baseLayerLoad", new HashMap());
                });
            } else {
                // Any other url is treated as a tiled map service. Once it has loaded, its
                // sublayers are reported.
                ArcGISTiledLayer tiledLayer = new ArcGISTiledLayer(urlStr);
                Basemap map = new Basemap(tiledLayer);
                this.mapView.getMap().setBasemap(map);
                Map resultData = new HashMap();
                Map data = new HashMap();
                resultData.put("status", "success");
                // On LOADED the event carries detail {status:"success",
                // data:[{name,id,visable,index},...]}, with one entry per sublayer in order. If
                // loading fails, no event fires.
                tiledLayer.addDoneLoadingListener(() -> {
                    if (tiledLayer.getLoadStatus() == LoadStatus.LOADED) {
                        ListenableList<ArcGISSublayer> sublayers = tiledLayer.getSublayers();
                        List<Map> layers = new ArrayList<>();
                        for (int i = 0; i < sublayers.size(); i++) {
                            Map layer = new HashMap();
                            layer.put("name", sublayers.get(i).getName());
                            layer.put("id", sublayers.get(i).getId());
                            layer.put("visable", sublayers.get(i).isVisible());
                            layer.put("index", i);
                            layers.add(layer);
                        }
                        resultData.put("data", layers.toArray());
                        data.put("detail", resultData);
                        fireEvent("baseLayerLoad", data);
                    }
                });
            }
        } else if (options.get("urls") != null) {
            // Stacks every entry into one basemap, all hidden at first, so changeMap2 and
            // setBaseLayerVisable can later switch among them by zero-based index.
            Object[] imgSrcs = options.getJSONArray("urls").toArray();
            List<Layer> layers = new ArrayList<>();
            Log.i(TAG, "setBaseMaps: " + options.get("urls"));
            for (Object url : imgSrcs) {
                Log.i(TAG, "setBaseMap: " + url);
                // Entries starting with TIANDITU_ are passed to TDTLayer2 by that name. The layer
                // keeps the name, which lets the check below and setBaseLayerVisableByUrl
                // recognise it later.
                if (url.toString().startsWith("TIANDITU_")) {
                    String layerName = url.toString();
                    //使用新的天地图方式
                    WebTiledLayer layer = TDTLayer2.CreateTianDiTuTiledLayer(layerName);
                    layer.setName(layerName);
                    layer.setVisible(false);
                    layers.add(layer);
                } else {
                    ArcGISTiledLayer tiledLayer = new ArcGISTiledLayer(url.toString());
                    tiledLayer.setVisible(false);
                    layers.add(tiledLayer);
                }
            }
            Basemap map = new Basemap(layers, null);
            this.mapView.getMap().setBasemap(map);
            // The first entry is shown. When that first entry is a TIANDITU_ layer, the second
            // entry, if any, is shown too. For example, urls [TIANDITU_A, TIANDITU_B, a service url]
            // leaves indexes 0 and 1 visible and index 2 hidden.
            layers.get(0).setVisible(true);
            if (layers.get(0).getName().startsWith("TIANDITU_") && layers.size() > 1) {
                layers.get(1).setVisible(true);
            }
            // baseLayerLoad fires only when the first layer reaches LOADED, and it carries an
            // empty payload.
            layers.get(0).addDoneLoadingListener(() -> {
                if (layers.get(0).getLoadStatus() == LoadStatus.LOADED) {
                    fireEvent("baseLayerLoad", new HashMap());
                }
            });
        }
        // These settings apply after any of the three branches, but never after the early return
        // at the top.
        if (options.get("maxScale") != null) {
            setMaxScale(options.getDoubleValue("maxScale"));
        }
        if (options.get("minScale") != null) {
            setMinScale(options.getDoubleValue("minScale"));
        }

        if (options.get("scale") != null) {
            setScale(options.getDoubleValue("scale"));
        }

        if (options.get("center") != null) {
            Log.i(TAG, "setBaseMap: center" + options.get("center"));
            setCenter(options.getJSONObject("center"));
        }
    }

    /**
     * Values of 0 or below are ignored. In ArcGIS the max scale is the most zoomed-in limit; for
     * example, 1000 stops zooming in beyond 1:1000.
     */
    @JSMethod
    public void setMaxScale(double maxScale) {
        if (maxScale > 0) {
            this.mapView.getMap().setMaxScale(maxScale);
        }
    }

    /**
     * Values of 0 or below are ignored. The min scale is the most zoomed-out limit; for example,
     * 5000000 stops zooming out past 1:5000000.
     */
    @JSMethod
    public void setMinScale(double minScale) {
        if (minScale > 0) {
            this.mapView.getMap().setMinScale(minScale);
        }
    }

    /**
     * Animates to the given scale and keeps the current center. Values of 0 or below are ignored.
     */
    @JSMethod
    public void setScale(double scale) {
        if (scale > 0) {
            mapView.setViewpointScaleAsync(scale);
        }
    }

    /**
     * Needs both x and y, otherwise nothing happens. wkid defaults to the view's own spatial
     * reference, so bare coordinates are read in map units. With a scale the view jumps at once
     * through setViewpoint; without one it animates to the new center and keeps the scale.
     */
    @JSMethod
    public void setCenter(JSONObject options) {
        if (options.get("x") != null && options.get("y") != null) {

            // The view's spatial reference, unknown until the map has loaded, is read only when
            // no wkid is given.
            int wkid = options.get("wkid") != null ? options.getIntValue("wkid") : mapView.getSpatialReference().getWkid();
            com.esri.arcgisruntime.geometry.Point point = new com.esri.arcgisruntime.geometry.Point(options.getDoubleValue("x"), options.getDoubleValue("y"), SpatialReference.create(wkid));
            if (options.get("scale") == null) {
                mapView.setViewpointCenterAsync(point);
            } else {
                Viewpoint viewpoint = new Viewpoint(point, options.getDoubleValue("scale"));
                mapView.setViewpoint(viewpoint);
            }
        }
    }

    /**
     * Reads the wkid from the view's current spatial reference. It runs off the UI thread and
     * returns the value synchronously.
     */
    @Override
    @JSMethod(uiThread = false)
    public int getWkid() {
        return mapView.getSpatialReference().getWkid();
    }

    //index ,分离
    @JSMethod
    public void changeMap2(String layerIndex, UniJSCallback uniJSCallback) {
        // Hides every base layer first, then shows only the requested ones. For example, "0,2"
        // leaves layers 0 and 2 visible and all the others hidden.
        for (Layer layer : mapView.getMap().getBasemap().getBaseLayers()) {
            layer.setVisible(false);
        }
        // A string without a comma is taken as one index. Indexes are zero-based positions in the
        // basemap's base layer list. A non-numeric or out-of-range index throws.
        if (layerIndex.indexOf(",") != -1) {
            String[] lys = layerIndex.split(",");
            for (String s : lys) {
                int ly = Integer.parseInt(s);
                mapView.getMap().getBasemap().getBaseLayers().get(ly).setVisible(true);
            }
        } else {
            int ly = Integer.parseInt(layerIndex);
            mapView.getMap().getBasemap().getBaseLayers().get(ly).setVisible(true);
        }
    }

    /**
     * Matches base layers by name, which for stacked basemaps is the TIANDITU_ name or file path
     * set when the layer was created. Every layer with an equal name changes.
     */
    @UniJSMethod
    public void setBaseLayerVisableByUrl(String url, boolean isVisable) {
        for (Layer layer : mapView.getMap().getBasemap().getBaseLayers()) {
            if (layer.getName().equals(url)) {
                layer.setVisible(isVisable);
            }
        }
    }

    /**
     * Unlike changeMap2, leaves all unlisted base layers as they are. It can therefore overlay or
     * remove single layers; for example, ("1,2", false) hides only layers 1 and 2.
     */
    @UniJSMethod
    public void setBaseLayerVisable(String layerIndex, boolean isVisable) {
        if (layerIndex.indexOf(",") != -1) {
            String[] indexs = layerIndex.split(",");
            for (String s : indexs) {
                int ly = Integer.parseInt(s);
                mapView.getMap().getBasemap().getBaseLayers().get(ly).setVisible(isVisable);
            }
        } else {
            int ly = Integer.parseInt(layerIndex);
            mapView.getMap().getBasemap().getBaseLayers().get(ly).setVisible(isVisable);
        }
    }

    /**
     * Sends the visible area, projected to 4326, as Esri geometry JSON through the callback.
     */
    @UniJSMethod
    public void getViewPoint(UniJSCallback uniJSCallback) {
        Viewpoint viewPoint = mapView.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY);
        Geometry geometry = viewPoint.getTargetGeometry();
        geometry = GeometryEngine.project(geometry, SpatialReference.create(4326));
        uniJSCallback.invoke(JSONObject.parseObject(geometry.toJson()));
    }

    /**
     * CENTER_AND_SCALE makes the target geometry the view's center point. The callback therefore
     * gets point JSON such as {x:116.4,y:39.9,spatialReference:{wkid:4326}}.
     */
    @UniJSMethod
    public void getCenter(UniJSCallback uniJSCallback) {
        Viewpoint viewPoint = mapView.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE);
        Geometry geometry = viewPoint.getTargetGeometry();
        geometry = GeometryEngine.project(geometry, SpatialReference.create(4326));
        uniJSCallback.invoke(JSONObject.parseObject(geometry.toJson()));
    }

    /**
     * Hides the first N base layers, where N is the number of keys in baseMapRecord. It then
     * replaces the whole basemap: TDTLayer.createLayer() when url is tianditu, otherwise a tiled
     * service built from url.
     */
    @JSMethod
    public void changeMap(JSONObject options, UniJSCallback uniJSCallback) {
        Log.i(TAG, "changeMap: " + options.toJSONString());
        String mapUrl = options.getString("url");
        int len = baseMapRecord.keySet().size();
        Log.i(TAG, "changeMap: " + len);
        for (int i = 0; i < len; i++) {
            mapView.getMap().getBasemap().getBaseLayers().get(i).setVisible(false);
        }
        Log.i(TAG, "changeMap: " + baseMapRecord.get(mapUrl));
        if (options.get("url") != null) {

            mapView.getMap().getOperationalLayers().remove(mapView.getMap().getBasemap());


            if (options.getString("url").equals("tianditu")) {
                Layer webTiledLayer = TDTLayer.createLayer();
                Basemap map = new Basemap(webTiledLayer);
                this.mapView.getMap().setBasemap(map);
            } else {
                ArcGISTiledLayer tiledLayer = new ArcGISTiledLayer(options.getString("url"));
                // Starts loading the tiled layer at once instead of waiting for the map to request
                // it.
                tiledLayer.loadAsync();
                Basemap map = new Basemap(tiledLayer);
                this.mapView.getMap().setBasemap(map);
            }
        }
    }

    /**
     * Each call appends a new overlay and points mGraphicsOverlay at it. Overlays created earlier
     * stay on the map and keep their indexes.
     */
    @JSMethod
    public void createOverLayer() {
        mGraphicsOverlay = new GraphicsOverlay();
        mapView.getGraphicsOverlays().add(mGraphicsOverlay);
    }

    /**
     * Makes sure an overlay and one SketchEditor exist. The same editor is reused across draw
     * modes until stopEdit discards it.
     */
    private void createSKetch() {
        if (mGraphicsOverlay == null) {
            createOverLayer();
        }
        if (mSketchEditor == null) {
            mSketchEditor = new SketchEditor();
            mapView.setSketchEditor(mSketchEditor);
        }
    }

    //绘制点
    @JSMethod
    public void pointMode(UniJSCallback pointCallback) {
        // Starts point sketching on the shared editor. Each call adds one more geometry listener,
        // and these listeners pile up until stopEdit replaces the editor.
        createSKetch();
        mSketchEditor.start(SketchCreationMode.POINT);

        mSketchEditor.addGeometryChangedListener(new SketchGeometryChangedListener() {
            @Override
            public void geometryChanged(SketchGeometryChangedEvent sketchGeometryChangedEvent) {
                Geometry geometry = sketchGeometryChangedEvent.getGeometry();
                // Each sketch change is projected to 4326 and sent with invokeAndKeepAlive, so the
                // same script callback can receive every later change.
                geometry = GeometryEngine.project(geometry, SpatialReference.create(4326));
                String geojson = geometry.toJson();
                pointCallback.invokeAndKeepAlive(JSONObject.parseObject(geojson));
            }
        });
    }

    /**
     * Shows a callout with the coordinates and cancel/confirm buttons at x,y. Here wkid defaults
     * to 4326, unlike setCenter, which defaults to the view's reference.
     */
    @JSMethod
    public void showCallOut(JSONObject opts, UniJSCallback uniJSCallback) {
        Log.i(TAG, "showCallOut: " + opts.toJSONString());
        double x = opts.getDoubleValue("x");
        double y = opts.getDoubleValue("y");
        Log.i(TAG, "showCallOut: " + x + "," + y);
        int wkid = 4326;
        if (opts.get("wkid") != null) {
            wkid = opts.getIntValue("wkid");
        }
        callOutcallback = uniJSCallback;
        com.esri.arcgisruntime.geometry.Point point = new com.esri.arcgisruntime.geometry.Point(x, y, SpatialReference.create(wkid));
        // Null content means nothing has been built yet. After the first call, the same layout
        // stays attached and only the text and location change.
        if (mapView.getCallout().getContent() == null) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ptextView = new TextView(getContext());
            // Shows the coordinates with eight decimals. For example, x 116.4 and y 39.9 display
            // as "116.40000000,39.90000000".
            ptextView.setText(String.format("%.8f", x) + "," + String.format("%.8f", y));
            LinearLayout linb = new LinearLayout(getContext());
            linb.setOrientation(LinearLayout.HORIZONTAL);
            Button btnOK = new Button(getContext());
            btnOK.setText("确定");
            Button btnCancel = new Button(getContext());
            btnCancel.setText("取消");
            linb.setGravity(Gravity.RIGHT);
            // Confirm invokes the latest callOutcallback with an empty map, then closes the
            // callout. Cancel only closes it and never calls back.
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap result = new HashMap();
                    callOutcallback.invoke(result);
                    hideCallout();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapView.getCallout().dismiss();
                }
            });
            linearLayout.addView(ptextView);
            // Cancel is added before confirm, so with right gravity the buttons read cancel, then
            // confirm, from left to right.
            linb.addView(btnCancel);
            linb.addView(btnOK);
            linearLayout.addView(linb);
            mapView.getCallout().setContent(linearLayout);
            mapView.getCallout().getStyle().setBorderWidth(1);
        } else {
            ptextView.setText(String.format("%.8f", x) + "," + String.format("%.8f", y));
        }
        mapView.getCallout().setLocation(point);
        mapView.getCallout().show();
    }


    /**
     * Only acts while an editor exists. Setting it to null makes the next draw mode create and
     * attach a new SketchEditor.
     */
    @JSMethod
    public void stopEdit() {
        Log.i(TAG, "stopEdit: ffff");
        if (mSketchEditor != null) {
            mSketchEditor.stop();
            mSketchEditor = null;
            addSignTapListener();//标绘结束后重新添加地图点击事件
        }
    }

    @JSMethod
    public void hideCallout() {
        mapView.getCallout().dismiss();
    }

    /**
     * These draw modes share createSKetch and differ only in the creation mode. Unlike pointMode,
     * they attach no geometry listener, so nothing is reported to script from here.
     */
    @JSMethod
    public void lineMode() {
        createSKetch();
        mSketchEditor.start(SketchCreationMode.POLYLINE);
    }

    @JSMethod
    public void polyMode() {
        createSKetch();
        mSketchEditor.start(SketchCreationMode.POLYGON);
    }

    @JSMethod
    public void freeHandLineMode() {
        createSKetch();
        mSketchEditor.start(SketchCreationMode.FREEHAND_LINE);
    }

    @JSMethod
    public void freeHandPolyMode() {
        createSKetch();
        mSketchEditor.start(SketchCreationMode.FREEHAND_POLYGON);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info. Any exception while reading it yields
     * false.
     */
    public boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds one marker to symbolGraphicsOverlay. An empty imgPath, or one ending in /undefined,
     * gives a simple marker. Any other path gives a picture marker, optionally with a second,
     * animated picture at the same point.
     */
    @JSMethod
    public void addMarkSymbol(JSONObject opts, String imgPath) {
        // The local: prefix is replaced by the app's www directory. For example,
        // local:/static/a.png becomes sCacheFsAppsPath + sDefaultBootApp + "/www/static/a.png".
        if (imgPath.startsWith("local:")) {
            imgPath = imgPath.replace("local:", BaseInfo.sCacheFsAppsPath + BaseInfo.sDefaultBootApp + "/www");
            Log.e(TAG, imgPath + "");
        }

        if (symbolGraphicsOverlay == null) {
            symbolGraphicsOverlay = new GraphicsOverlay();
            mapView.getGraphicsOverlays().add(symbolGraphicsOverlay);
        }

        com.esri.arcgisruntime.geometry.Point point;
        // getIntValue returns 0 for an absent key, so a missing wkid or a wkid of 0 both place the
        // point in the view's own spatial reference.
        if (opts.getIntValue("wkid") == 0) {
            point = new com.esri.arcgisruntime.geometry.Point(opts.getDoubleValue("x"), opts.getDouble("y"), mapView.getSpatialReference());
        } else {
            point = new com.esri.arcgisruntime.geometry.Point(opts.getDoubleValue("x"), opts.getDouble("y"), SpatialReference.create(opts.getIntValue("wkid")));
        }
        if (imgPath.equals("") || imgPath.endsWith("/undefined")) {
            SimpleMarkerSymbol.Style style = SimpleMarkerSymbol.Style.CIRCLE;
            if (opts.get("style") != null) {
                // valueOf needs an exact enum constant name, such as CIRCLE, SQUARE or CROSS. Any
                // other text throws IllegalArgumentException.
                style = SimpleMarkerSymbol.Style.valueOf(opts.getString("style"));
            }

            int color = Color.RED;

            if (opts.get("color") != null) {
                // color is hex RRGGBB or AARRGGBB. For example, "FF0000" gives opaque red,
                // 0xFFFF0000.
                color = Color.parseColor("#" + opts.getString("color"));
            }

            int size = 10;
            if (opts.get("size") != null) {
                size = opts.getIntValue("size");
            }

            SimpleMarkerSymbol simpleMarkerSymbol = new SimpleMarkerSymbol(style, color, size);
            Graphic pointGraphic = new Graphic(point, simpleMarkerSymbol);

            if (opts.get("item") != null) {
                // The item fields become graphic attributes. queryFutureWithScreenPoint later
                // returns these attributes when the marker is hit.
                pointGraphic.getAttributes().putAll(opts.getJSONObject("item"));
            }

            symbolGraphicsOverlay.getGraphics().add(pointGraphic);
        } else {
            PictureMarkerSymbol pictureMarkerSymbol = new PictureMarkerSymbol(imgPath);

            Object sizeOption = opts.get("size");
            int width = 40;
            int height = 40;
            // A size object should carry both width and height. A missing one reads as 0. Without
            // a size object, the marker is 40 by 40.
            if (sizeOption != null) {
                JSONObject obj = opts.getJSONObject("size");
                width = obj.getIntValue("width");
                height = obj.getIntValue("height");
            }

            pictureMarkerSymbol.setWidth(width);
            pictureMarkerSymbol.setHeight(height);
            // The main marker graphic is only created in the done-loading listener below. It
            // therefore appears after the image loads, and the listener adds it whatever the load
            // status.
            pictureMarkerSymbol.loadAsync();
            pictureMarkerSymbol.setOpacity(1);
            // The animated picture is added straight away, ahead of the main marker. It is tagged
            // mtype "animate" so that queryFutureWithScreenPoint does not return it.
            if (opts.get("animate") != null) {
                JSONObject animateJSONObject = opts.getJSONObject("animate");
                int animateWidth = 40;
                int animateHeight = 40;
                if (animateJSONObject.get("size") != null) {
                    JSONObject animateSizeJSONObject = animateJSONObject.getJSONObject("size");
                    animateWidth = animateSizeJSONObject.getIntValue("width");
                    animateHeight = animateSizeJSONObject.getIntValue("height");
                }

                String animatePath = "";
                if (animateJSONObject.get("picPath") != null) {
                    animatePath = animateJSONObject.getString("picPath");
                    if (animatePath.startsWith("local:")) {
                        animatePath = animatePath.replace("local:", BaseInfo.sCacheFsAppsPath + BaseInfo.sDefaultBootApp + "/www");
                    }
                    PictureMarkerSymbol animateMarkerSymbol = new PictureMarkerSymbol(animatePath);
                    animateMarkerSymbol.setWidth(animateWidth);
                    animateMarkerSymbol.setHeight(animateHeight);
                    animateMarkerSymbol.loadAsync();
                    animateMarkerSymbol.setOpacity(1);
                    Graphic graphic = new Graphic(point, animateMarkerSymbol);
                    graphic.getAttributes().put("mtype", "animate");
                    symbolGraphicsOverlay.getGraphics().add(graphic);
                    //启动一个定时器
                    AnimateTask task = new AnimateTask(graphic);
                    // The task first runs after delay milliseconds and then repeats every delay
                    // milliseconds; delay defaults to 500. Each call adds another task to the
                    // shared timer.
                    int times = 500;
                    if (animateJSONObject.get("delay") != null) {
                        times = animateJSONObject.getIntValue("delay");
                    }
                    timer.schedule(task, times, times);
                }
            }

            pictureMarkerSymbol.addDoneLoadingListener(() -> {
                Graphic pictureMarkerGraphic = new Graphic(point, pictureMarkerSymbol);
                if (opts.get("item") != null) {
                    pictureMarkerGraphic.getAttributes().putAll(opts.getJSONObject("item"));
                }
                pictureMarkerGraphic.setVisible(true);
                symbolGraphicsOverlay.getGraphics().add(pictureMarkerGraphic);
            });
        }
    }


    /**
     * Adds the location display's ping animation symbol and then a 40 by 40 picture marker at the
     * same point, so the picture draws above the ping. Like the other marker methods it creates
     * symbolGraphicsOverlay when there is none. It always returns 0.
     */
    @JSMethod
    public int addMarkSymbolAnimate(JSONObject opts, String imgPath) {
        if (imgPath.startsWith("local:")) {
            imgPath = imgPath.replace("local:", BaseInfo.sCacheFsAppsPath + BaseInfo.sDefaultBootApp + "/www");
        }
        com.esri.arcgisruntime.geometry.Point point;
        if (opts.getIntValue("wkid") == 0) {
            point = new com.esri.arcgisruntime.geometry.Point(opts.getDoubleValue("x"), opts.getDouble("y"), mapView.getSpatialReference());
        } else {
            point = new com.esri.arcgisruntime.geometry.Point(opts.getDoubleValue("x"), opts.getDouble("y"), SpatialReference.create(opts.getIntValue("wkid")));
        }
        PictureMarkerSymbol pictureMarkerSymbol = new PictureMarkerSymbol(imgPath);
        pictureMarkerSymbol.setWidth(40);
        pictureMarkerSymbol.setHeight(40);
        pictureMarkerSymbol.loadAsync();
        Graphic graphic = new Graphic(point, pictureMarkerSymbol);
        Graphic defaultGraphic = new Graphic(point, mapView.getLocationDisplay().getPingAnimationSymbol());
        if (symbolGraphicsOverlay == null) {
            symbolGraphicsOverlay = new GraphicsOverlay();
            mapView.getGraphicsOverlays().add(symbolGraphicsOverlay);
        }
        symbolGraphicsOverlay.getGraphics().add(defaultGraphic);

        if (opts.get("item") != null) {
            graphic.getAttributes().putAll(opts.getJSONObject("item"));
        }
        symbolGraphicsOverlay.getGraphics().add(graphic);
        return 0;
    }

    /**
     * index is a position in the view's overlay list, in the order overlays were added. For
     * example, 0 is the first overlay created.
     */
    @Override
    @JSMethod
    public void setOverLayerVisiable(int index, boolean visiable) {
        Log.i(TAG, "setOverLayerVisiable: " + visiable);
        GraphicsOverlay gr = mapView.getGraphicsOverlays().get(index);
        gr.setVisible(visiable);
    }

    /**
     * Calling removeAll with the list itself empties the list, detaching every overlay, including
     * sketch and cluster ones. symbolGraphicsOverlay is then nulled, so the next marker call
     * recreates it and adds it again.
     */
    @Override
    @JSMethod
    public void clearGraphicsOverlay() {
        ListenableList<GraphicsOverlay> allLayers = mapView.getGraphicsOverlays();
        allLayers.removeAll(allLayers);
        symbolGraphicsOverlay = null;
    }


    /**
     * Empties the graphics but keeps the overlay in place. Indexes of the overlays after it
     * therefore do not shift.
     */
    @Override
    @JSMethod
    public void clearGraphicsByOverlayIndex(int index) {
        Log.i(TAG, "clearGraphicsByOverlayIndex: " + index);
        GraphicsOverlay gl = mapView.getGraphicsOverlays().get(index);
        if (gl != null) {
            gl.getGraphics().clear();
        }
    }


    /**
     * Fills one overlay with markers from an array of objects with longitude and latitude. An
     * index of -1 creates a new overlay. Otherwise the overlay at that index is cleared and
     * refilled. The callback reports the overlay's index.
     */
    @JSMethod
    public void addSymbolList(JSONArray jsonArray, int index, String basePath, UniJSCallback uniJSCallback) {
        GraphicsOverlay pictureMarkerSymbolOverlay;
        boolean addLayer = false;
        if (index == -1 || mapView.getGraphicsOverlays().get(index) == null) {
            pictureMarkerSymbolOverlay = new GraphicsOverlay();
            addLayer = true;
        } else {
            pictureMarkerSymbolOverlay = mapView.getGraphicsOverlays().get(index);
            pictureMarkerSymbolOverlay.getGraphics().clear();
        }

        // The literal basePath "local" stands for the app's www directory, and each picPath is
        // appended to it.
        if (basePath.equals("local")) {
            basePath = BaseInfo.sCacheFsAppsPath + BaseInfo.sDefaultBootApp + "/www";
            Log.i(TAG, "addSymbolList: " + basePath);
        }

        Log.i(TAG, "addSymbolList: " + jsonArray.toJSONString());
        // The double cast lets the array be iterated as JSONObject. Every element must therefore
        // be an object, otherwise a ClassCastException is thrown.
        for (JSONObject opts : (Iterable<JSONObject>) (Iterable) jsonArray) {
            // Entries missing either coordinate are skipped without any notice to script.
            if (opts.get("longitude") != null && opts.get("latitude") != null) {
                Log.i(TAG, "addSymbolList: " + opts.toJSONString());
                com.esri.arcgisruntime.geometry.Point point;
                if (opts.get("wkid") == null) {
                    point = new com.esri.arcgisruntime.geometry.Point(opts.getDoubleValue("longitude"), opts.getDouble("latitude"), mapView.getSpatialReference());
                } else {
                    point = new com.esri.arcgisruntime.geometry.Point(opts.getDoubleValue("longitude"), opts.getDouble("latitude"), SpatialReference.create(opts.getIntValue("wkid")));
                }
                if (opts.getString("picPath") != null && !opts.getString("picPath").isEmpty()) {
                    String imgPath = opts.getString("picPath");
                    Log.i(TAG, "addSymbolList: " + basePath + imgPath);
                    // The image path is basePath plus picPath. For example, ".../www" plus
                    // "/static/car.png" gives ".../www/static/car.png".
                    PictureMarkerSymbol pictureMarkerSymbol = new PictureMarkerSymbol(basePath + imgPath);
                    pictureMarkerSymbol.setWidth(40);
                    pictureMarkerSymbol.setHeight(40);
                    // The picture is 40 by 40 and offset by 20 on y, half of its height.
                    pictureMarkerSymbol.setOffsetY(20);
                    // With MAP alignment the course angle is tied to the map, so the heading stays
                    // correct when the map is rotated.
                    if (opts.get("course") != null) {
                        pictureMarkerSymbol.setAngleAlignment(MarkerSymbol.AngleAlignment.MAP);
                        pictureMarkerSymbol.setAngle(opts.getFloatValue("course"));
                    }
                    pictureMarkerSymbol.loadAsync();
                    GraphicsOverlay finalPictureMarkerSymbolOverlay = pictureMarkerSymbolOverlay;
                    // Only images that load successfully are added, and they are added
                    // asynchronously. They can therefore appear after the callback below has
                    // already fired. Every opts field, coordinates included, becomes an attribute.
                    pictureMarkerSymbol.addDoneLoadingListener(() -> {
                        if(pictureMarkerSymbol.getLoadStatus()== LoadStatus.LOADED) {
                            Graphic pointGraphic = new Graphic(point, pictureMarkerSymbol);
                            pointGraphic.getAttributes().putAll(opts);
                            finalPictureMarkerSymbolOverlay.getGraphics().add(pointGraphic);
                        }
                    });

                } else {
                    Log.i(TAG, "addSymbolList: " + opts.getString("picPath"));
                    SimpleMarkerSymbol.Style style = SimpleMarkerSymbol.Style.CIRCLE;
                    if (opts.get("style") != null) {
                        style = SimpleMarkerSymbol.Style.valueOf(opts.getString("style"));
                    }

                    int color = Color.RED;
                    if (opts.get("color") != null) {
                        color = Color.parseColor("#" + opts.getString("color"));
                    }

                    // Simple markers here always have size 10, unlike addMarkSymbol, which reads a
                    // size option.
                    SimpleMarkerSymbol simpleMarkerSymbol = new SimpleMarkerSymbol(style, color, 10);
                    Graphic pointGraphic = new Graphic(point, simpleMarkerSymbol);
                    pointGraphic.getAttributes().putAll(opts);
                    pictureMarkerSymbolOverlay.getGraphics().add(pointGraphic);
                    Log.i(TAG, "addSymbolList: bbb");
                }
            }
        }
        Map data = new HashMap();
        // The index is computed before the new overlay is added, so it equals the position that
        // overlay takes. For example, with three overlays and index -1, the callback gets 3.
        data.put("index", addLayer ? mapView.getGraphicsOverlays().size() : index);
        if (addLayer) {
            mapView.getGraphicsOverlays().add(pictureMarkerSymbolOverlay);
        }
        uniJSCallback.invoke(data);
    }

    ClusterLayer clusterLayer = null;

    /**
     * Creates the ClusterLayer lazily, or again when its graphic layer is gone, and passes it the
     * overlay indexes given as a comma list. The callback gets {success:true,index} with the index
     * the cluster layer reports.
     */
    @JSMethod
    public void showCluster(String indexs, JSCallback callback) {
        Log.i(TAG, "showCluster: " + indexs);
        JSONObject object = new JSONObject();
        if (clusterLayer == null || clusterLayer.getGraphicLayer() == null) {
            clusterLayer = new ClusterLayer(mapView, getContext());
            clusterLayer.setGraphicVisible(true);
        }
        if (indexs != null && !indexs.equals("")) {
            String[] layerIndexs = indexs.split(",");
            int[] indexList = new int[layerIndexs.length];
            for (int i = 0; i < layerIndexs.length; i++) {
                Log.i(TAG, "showCluster: " + indexList[i]);
                indexList[i] = Integer.valueOf(layerIndexs[i]);
            }
            clusterLayer.setIndexs(indexList);
        }
        object.put("success", true);
        object.put("index", clusterLayer.getIndex());
        callback.invoke(object);
    }


    private void hideCluster() {
        if (clusterLayer != null) {
            clusterLayer.clear();
        }
    }

    /**
     * Builds a picture marker from opts.url, with height and width read from opts; a missing value
     * reads as 0. It is added at once without waiting for the image to load, creating the shared
     * overlay if needed.
     */
    @Override
    @JSMethod
    public void addPicMarkSymbol(JSONObject opts) {
        com.esri.arcgisruntime.geometry.Point point;
        if (opts.getIntValue("wkid") == 0) {
            point = new com.esri.arcgisruntime.geometry.Point(opts.getDoubleValue("x"), opts.getDouble("y"), mapView.getSpatialReference());
        } else {
            point = new com.esri.arcgisruntime.geometry.Point(opts.getDoubleValue("x"), opts.getDouble("y"), SpatialReference.create(opts.getIntValue("wkid")));
        }
        PictureMarkerSymbol pictureMarkerSymbol = new PictureMarkerSymbol(opts.getString("url"));
        pictureMarkerSymbol.setHeight(opts.getIntValue("height"));
        pictureMarkerSymbol.setWidth(opts.getIntValue("width"));
        Graphic pointGraphic = new Graphic(point, pictureMarkerSymbol);
        if (opts.get("item") != null) {
            pointGraphic.getAttributes().putAll(opts.getJSONObject("item"));
        }
        if (symbolGraphicsOverlay == null) {
            symbolGraphicsOverlay = new GraphicsOverlay();
            mapView.getGraphicsOverlays().add(symbolGraphicsOverlay);
        }
        symbolGraphicsOverlay.getGraphics().add(pointGraphic);
    }


    /**
     * Returns the selected graphics of symbolGraphicsOverlay as symbol JSON, attributes and a
     * geometry JSON string. The overlay must already exist. It runs off the UI thread.
     */
    @JSMethod(uiThread = false)
    public JSONArray getSymbolSelect() {
        List<Graphic> graphics = symbolGraphicsOverlay.getSelectedGraphics();
        JSONArray array = new JSONArray();
        for (Graphic graphic : graphics) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("symbol", graphic.getSymbol().getUnknownJson());
            jsonObject.put("attr", graphic.getAttributes());
            jsonObject.put("point", graphic.getGeometry().toJson());
            array.add(jsonObject);
        }
        return array;
    }


    /**
     * index is the graphic's position in the marker overlay. Picture markers are appended when
     * their image finishes loading, so positions follow load order, not call order.
     */
    @JSMethod
    public void removeMarkSymbol(int index) {
        symbolGraphicsOverlay.getGraphics().remove(index);
    }

    /**
     * Removes all markers but keeps the overlay attached, and stops the blinking of animated
     * markers. It does nothing to the overlay before the overlay exists.
     */
    @JSMethod
    public void clearMarkSymbol() {
        if (symbolGraphicsOverlay != null) {
            symbolGraphicsOverlay.getGraphics().clear();
        }
        // The blinking tasks of the removed markers stop with them.
        timer.cancel();
        timer = new Timer(true);
    }

    /**
     * Turns on the view's location display with RECENTER auto-pan, stopping it first if it is
     * already running. It then reports every location fix both to the callback and as a
     * locationChange event.
     */
    private void locationDisplay(UniJSCallback uniJSCallback) {
        if (mLocationDisplay == null) {
            mLocationDisplay = mapView.getLocationDisplay();
        } else {
            if (mLocationDisplay.isStarted()) {
                mLocationDisplay.stop();
            }
            // The listener of the earlier start goes, so each fix is reported once.
            mLocationDisplay.removeLocationChangedListener(locationChangedListener);
            mLocationDisplay = mapView.getLocationDisplay();
        }
        mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.RECENTER);
        mLocationDisplay.startAsync();
        locationChangedListener = new LocationDisplay.LocationChangedListener() {
            @Override
            public void onLocationChanged(LocationDisplay.LocationChangedEvent locationChangedEvent) {
                LocationDataSource.Location location = locationChangedEvent.getLocation();
                Map<String, Object> data = new HashMap<>();
                com.esri.arcgisruntime.geometry.Point point = location.getPosition();
                // Each fix is projected to 4326 and sent with x, y, z, m and wkid. For example:
                // {x:116.4,y:39.9,z:...,m:...,wkid:4326}.
                point = (com.esri.arcgisruntime.geometry.Point) GeometryEngine.project(point, SpatialReference.create(4326));
                data.put("x", point.getX());
                data.put("y", point.getY());
                data.put("z", point.getZ());
                data.put("m", point.getM());
                data.put("wkid", point.getSpatialReference().getWkid());
                // Keep-alive depends on localCallback, which startLocation sets, so every fix
                // reaches the callback, and the locationChange event fires on every fix too.
                if (localCallback != null) {
                    uniJSCallback.invokeAndKeepAlive(data);
                } else {
                    uniJSCallback.invoke(data);
                }
                fireEvent("locationChange", data);
            }
        };
        mLocationDisplay.addLocationChangedListener(locationChangedListener);
    }

    //需要定位权限
    @JSMethod
    public void startLocation(UniJSCallback uniJSCallback) {
        // When both permissions are already held, location starts immediately. Otherwise
        // permission is requested from the host Activity; the grant then resumes the start with
        // the kept callback. getContext must be an Activity for the cast.
        localCallback = uniJSCallback;
        if (EasyPermissions.hasPermissions(getContext(), permissions)) {
            locationDisplay(uniJSCallback);
        } else {
            EasyPermissions.requestPermissions((Activity) getContext(), "申请定位权限获取定位功能。", REQ_CODE, permissions);
        }
    }


    /**
     * Stops only a display that exists and is running. Repeated calls do nothing.
     */
    @JSMethod
    public void stopLocation() {
        if (mLocationDisplay != null) {
            if (mLocationDisplay.isStarted()) {
                mLocationDisplay.stop();
            }
        }
    }


    /**
     * EasyPermissions calls this with the list of granted permissions. Location starts in
     * onPermissionSuccess once all of them are granted, so a grant starts it once.
     */
    @Override
    public void onPermissionsGranted(int i, List<String> list) {
    }

    /**
     * Opens the app settings dialog only when either location permission has been permanently
     * denied. A plain denial does nothing here.
     */
    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        List<String> filter = new ArrayList<>();
        filter.add(permissions[0]);
        filter.add(permissions[1]);
        if (EasyPermissions.somePermissionPermanentlyDenied((Activity) getContext(), filter)) {
            //提示无定位权限
            new AppSettingsDialog.Builder((Activity) getContext()).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * A request code of 16061 restarts location with localCallback. Any other activity result shows a
     * long toast asking the user to enable location.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            locationDisplay(localCallback);
        } else {
            Toast.makeText(this.getContext(), "请开启定位,并允许使用定位，才能正常使用。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * EasyPermissions calls this once every permission for REQ_CODE is granted. It starts location
     * with the callback stored by startLocation.
     */
    @AfterPermissionGranted(REQ_CODE)
    public void onPermissionSuccess() {
        locationDisplay(localCallback);
    }

    /**
     * Uses lat as the point's x and lon as its y, and gives the point no spatial reference. For
     * example, {lat:116.4, lon:39.9} targets x 116.4, y 39.9. With a scale, the view also animates
     * to that scale.
     */
    @UniComponentProp(name = "viewPointCenter")
    public void setViewPointCenter(JSONObject opts) {
        float lat = opts.getFloat("lat");
        float lon = opts.getFloat("lon");
        com.esri.arcgisruntime.geometry.Point point = new com.esri.arcgisruntime.geometry.Point(lat, lon);
        if (opts.get("scale") == null) {
            mapView.setViewpointCenterAsync(point);
        } else {
            mapView.setViewpointCenterAsync(point, opts.getDouble("scale"));
        }
    }

    /**
     * Builds a basemap from the named BasemapStyle, which must be an exact enum name or valueOf
     * throws. It moves the current base layers to the new basemap and installs it.
     */
    @UniComponentProp(name = "type")
    public void setType(String type) {
        Basemap map = new Basemap(BasemapStyle.valueOf(type));
        // A layer belongs to one basemap at a time, so the layers leave the old one first.
        List<Layer> baseLayers = new ArrayList<>(mapView.getMap().getBasemap().getBaseLayers());
        mapView.getMap().getBasemap().getBaseLayers().clear();
        map.getBaseLayers().addAll(baseLayers);
        mapView.getMap().setBasemap(map);
    }

    /**
     * Adds a web tiled layer from a tile URL template. When a callback is given, it is kept alive
     * and receives every load status change as the LoadStatus value, for example LOADING followed
     * by LOADED.
     */
    @JSMethod
    public void addWebTileLayer(String url, UniJSCallback uniJSCallback) {
        WebTiledLayer webTiledLayer = new WebTiledLayer(url);

        mapView.getMap().getBasemap().getBaseLayers().add(webTiledLayer);
        if (uniJSCallback != null) {
            webTiledLayer.addLoadStatusChangedListener(new LoadStatusChangedListener() {
                @Override
                public void loadStatusChanged(LoadStatusChangedEvent loadStatusChangedEvent) {
                    Map data = new HashMap();
                    data.put("status", loadStatusChangedEvent.getNewLoadStatus());
                    uniJSCallback.invokeAndKeepAlive(data);
                }
            });
        }

    }

    /**
     * The layer is named by its path so setBaseLayerVisableByUrl can find it later. Status changes
     * use invoke rather than invokeAndKeepAlive.
     */
    @JSMethod
    public void addVectorTiledLayer(String path, UniJSCallback uniJSCallback) {
        ArcGISVectorTiledLayer vtp = new ArcGISVectorTiledLayer(path);
        mapView.getMap().getBasemap().getBaseLayers().add(vtp);
        vtp.setName(path);
        if (uniJSCallback != null) {

            vtp.addLoadStatusChangedListener(new LoadStatusChangedListener() {
                @Override
                public void loadStatusChanged(LoadStatusChangedEvent loadStatusChangedEvent) {
                    Map data = new HashMap();
                    data.put("status", loadStatusChangedEvent.getNewLoadStatus());
                    if (uniJSCallback != null) {
                        uniJSCallback.invoke(data);
                    }

                }
            });
        }

    }

    /**
     * Loads the package, then copies its first map's base layers and operational layers into the
     * current map. A package that fails to load leaves the map unchanged, and nothing is reported
     * to script.
     */
    @JSMethod
    public void addMobliePackage(String path, UniJSCallback uniJSCallback) {
        MobileMapPackage mainMobileMapPackage = new MobileMapPackage(path);
        mainMobileMapPackage.loadAsync();

        mainMobileMapPackage.addDoneLoadingListener(new Runnable() {
            @Override
            public void run() {

                if (mainMobileMapPackage.getLoadStatus() == LoadStatus.LOADED) {

                    ArcGISMap m = mainMobileMapPackage.getMaps().get(0);
                    // A layer belongs to one map at a time, so the layers leave the package's map
                    // before they join the current one.
                    List<Layer> baseLayers = new ArrayList<>(m.getBasemap().getBaseLayers());
                    List<Layer> operationalLayers = new ArrayList<>(m.getOperationalLayers());
                    m.getBasemap().getBaseLayers().clear();
                    m.getOperationalLayers().clear();
                    mapView.getMap().getBasemap().getBaseLayers().addAll(baseLayers);
                    mapView.getMap().getOperationalLayers().addAll(operationalLayers);
                }
            }
        });
    }

    /**
     * Adds a local tile package as a base layer, named by its path so setBaseLayerVisableByUrl can
     * find it. No load notification is sent.
     */
    @JSMethod
    public void addTpkLayer(String path, UniJSCallback uniJSCallback) {

        TileCache tpk = new TileCache(path);
        ArcGISTiledLayer tiledLayer = new ArcGISTiledLayer(tpk);
        tiledLayer.setName(path);
        mapView.getMap().getBasemap().getBaseLayers().add(tiledLayer);
    }

    // 添加Geodatabase
    @JSMethod
    public void addGeoDatabase(String path, UniJSCallback uniJSCallback) {
        // Every feature table in the geodatabase becomes a hidden operational layer, in table
        // order. Script must show them later, for example with setLayerVisiable by index.
        // create geodatabase
        Geodatabase mGeodatabase = new Geodatabase(path);
        mGeodatabase.loadAsync();
        mGeodatabase.addDoneLoadingListener(new Runnable() {
            @Override
            public void run() {
                // add all feature tables from the geodatabase to the map view
                for (GeodatabaseFeatureTable table : mGeodatabase.getGeodatabaseFeatureTables()) {
                    FeatureLayer featureLayer = new FeatureLayer(table);
                    featureLayer.setVisible(false);
                    mapView.getMap().getOperationalLayers().add(featureLayer);
                }
            }
        });
    }

    /**
     * Looks up the download id with QuietDownloader, then adds the stored file according to its
     * extension: .vtpk, .mmpk, .tpk or .geodatabase. A missing file answers
     * {success:false,message}. Other extensions add nothing and send no reply.
     */
    @JSMethod
    public void addOfflineMap(String id, UniJSCallback uniJSCallback) {

        DownloadEntry downloadEntry = QuietDownloader.queryById(id);
        File file = new File(downloadEntry.filePath);
        Map resMap = new HashMap();
        resMap.put("success", false);
        if (!file.exists()) {
            resMap.put("message", "下载的地图文件丢失,请重新下载");
            if (uniJSCallback != null) {
                uniJSCallback.invoke(resMap);
            }
            return;
        } else {

            if (downloadEntry.filePath.endsWith(".vtpk")) {
                addVectorTiledLayer(downloadEntry.filePath, uniJSCallback);
            } else if (downloadEntry.filePath.endsWith(".mmpk")) {
                addMobliePackage(downloadEntry.filePath, uniJSCallback);
            } else if (downloadEntry.filePath.endsWith(".tpk")) {
                addTpkLayer(downloadEntry.filePath, uniJSCallback);
            } else if (downloadEntry.filePath.endsWith(".geodatabase")) {
                addGeoDatabase(downloadEntry.filePath, uniJSCallback);
            }
        }
    }

    /**
     * Halves the scale value. For example, 20000 becomes 10000, which shows a smaller area in more
     * detail.
     */
    @JSMethod
    public void zoomout() {
        mapView.setViewpointScaleAsync(mapView.getMapScale() * 0.5);
    }

    /**
     * Doubles the scale value. For example, 20000 becomes 40000, which shows a larger area in less
     * detail.
     */
    @JSMethod
    public void zoomin() {
        mapView.setViewpointScaleAsync(mapView.getMapScale() * 2.0);
    }

    /**
     * Adds the tiled service as an operational layer, unlike setBaseMap. The callback gets
     * {status:"success",data:[sublayers]} on LOADED, or {status:"fail"} otherwise.
     */
    @JSMethod
    public void addTileLayer(String url, UniJSCallback uniJSCallback) {
        ArcGISTiledLayer mTiledLayer = new ArcGISTiledLayer(url);
        mapView.getMap().getOperationalLayers().add(mTiledLayer);
        Map resultData = new HashMap();
        resultData.put("status", "success");
        mTiledLayer.addDoneLoadingListener(() -> {
            if (mTiledLayer.getLoadStatus() == LoadStatus.LOADED) {
                ListenableList<ArcGISSublayer> sublayers = mTiledLayer.getSublayers();
                List<Map> layers = new ArrayList<>();
                for (int i = 0; i < sublayers.size(); i++) {
                    Map layer = new HashMap();
                    layer.put("name", sublayers.get(i).getName());
                    layer.put("id", sublayers.get(i).getId());
                    layer.put("visable", sublayers.get(i).isVisible());
                    layer.put("index", i);
                    layers.add(layer);
                }
                resultData.put("data", layers.toArray());
                uniJSCallback.invoke(resultData);
            } else {
                resultData.put("status", "fail");
                uniJSCallback.invoke(resultData);
            }
        });
    }


    @UniJSMethod
    public void setLayerVisiableByName(String name, boolean visiable, UniJSCallback uniJSCallback) {
        JSONObject data = new JSONObject();
        data.put("ret", false);
        for (int i = 0; i < mapView.getMap().getOperationalLayers().size(); i++) {
            Layer layer = mapView.getMap().getOperationalLayers().get(i);
            Log.i(TAG, "setLayerVisiableByName: " + layer.getName());
            if (layer.getName() != null && (name.equals(layer.getName()) || layer.getName().startsWith(name))) {
                layer.setVisible(visiable);
                data.put("ret", true);
            }
        }
        if (uniJSCallback != null) {
            uniJSCallback.invoke(data);
        }
    }


    /**
     * Skips the url when an operational layer already carries it as its name. Naming the new layer
     * by its url keeps that duplicate check and setLayerVisiableByName working. The callback
     * always fires once, listing sublayers on success or giving status fail otherwise.
     */
    @JSMethod
    public void addArcImageLayer(String url, UniJSCallback uniJSCallback) {
        for (Layer layer : mapView.getMap().getOperationalLayers()) {
            Log.i(TAG, "addArcImageLayer: " + url);
            if (layer.getName().equals(url)) {
                return;
            }
        }
        ArcGISMapImageLayer imageLayer = new ArcGISMapImageLayer(url);
        imageLayer.setName(url);
        Map resultData = new HashMap();

        resultData.put("status", "success");
        imageLayer.addDoneLoadingListener(() -> {
            if (imageLayer.getLoadStatus() == LoadStatus.LOADED) {
                ListenableList<ArcGISSublayer> sublayers = imageLayer.getSublayers();
                Log.e(TAG, "onCreate: " + sublayers.size());
                List<Map> layers = new ArrayList<>();
                for (int i = 0; i < sublayers.size(); i++) {
                    Map layer = new HashMap();
                    layer.put("name", sublayers.get(i).getName());
                    layer.put("id", sublayers.get(i).getId());
                    layer.put("visable", sublayers.get(i).isVisible());
                    layer.put("index", i);
                    layers.add(layer);
                }
                resultData.put("data", layers.toArray());

            } else {
                resultData.put("status", "fail");
            }
            uniJSCallback.invoke(resultData);
        });

        mapView.getMap().getOperationalLayers().add(imageLayer);
    }


    //主图层,子图层
    @JSMethod
    public void setLayerVisiable(JSONObject obj) {
        // layer is an operational layer index. With subLayer set, that layer must be an
        // ArcGISMapImageLayer, otherwise the cast throws, and only the chosen sublayer changes.
        // For example: {layer:0,subLayer:2,visiable:false}.
        if (obj.get("subLayer") == null) {
            mapView.getMap().getOperationalLayers().get(obj.getIntValue("layer")).setVisible(obj.getBoolean("visiable"));
        } else {
            ArcGISMapImageLayer mapImageLayer = (ArcGISMapImageLayer) mapView.getMap().getOperationalLayers().get(obj.getIntValue("layer"));
            //获取mapImageLayer中的子图层
            List<ArcGISSublayer> lst = mapImageLayer.getSublayers();
            ArcGISSublayer s0 = lst.get(obj.getIntValue("subLayer"));
            s0.setVisible(obj.getBoolean("visiable"));
        }
    }

    /**
     * Identifies graphics within a tolerance of 10 around screen point x,y across all overlays.
     * The third argument is false, so graphics are returned rather than popups only. The callback
     * gets {success:true,data:[attributes]}.
     */
    @Override
    @JSMethod
    public void queryFutureWithScreenPoint(JSONObject opts, UniJSCallback uniJSCallback) {
        Point pt = new Point();
        pt.set(opts.getIntValue("x"), opts.getIntValue("y"));
        final ListenableFuture<List<IdentifyGraphicsOverlayResult>> identifyFuture = mapView.identifyGraphicsOverlaysAsync(pt, 10, false);
        Map result = new HashMap();
        result.put("success", false);
        identifyFuture.addDoneListener(new Runnable() {
            @Override
            public void run() {
                try {
                    List<IdentifyGraphicsOverlayResult> lst = identifyFuture.get();
                    List<Map> featureLst = new ArrayList<>();
                    for (IdentifyGraphicsOverlayResult ior : lst) {
                        for (Graphic g : ior.getGraphics()) {
                            Log.i(TAG, "run: queryFutureWithScreenPoint" + g.getAttributes().toString());
                            // Graphics tagged mtype animate are skipped. A cluster graphic is
                            // expanded instead: its indexs attribute lists
                            // graphicIndex|overlayIndex pairs. For example, "3|1,5|1" shows
                            // graphics 3 and 5 of overlay 1, then hides the cluster graphic.
                            // Neither kind appears in data.
                            if (g.getAttributes().get("mtype") != null && (g.getAttributes().get("mtype").equals("animate") || g.getAttributes().get("mtype").equals("cluster"))) {
                                if (g.getAttributes().get("mtype").equals("cluster")) {
                                    String indexs = g.getAttributes().get("indexs").toString();
                                    String[] indexsarray = indexs.split(",");
                                    for (String subIndex : indexsarray) {
                                        String[] ind = subIndex.split("\\|");
                                        Log.i(TAG, "run: " + ind[0] + "," + ind[1]);
                                        GraphicsOverlay gl = mapView.getGraphicsOverlays().get(Integer.valueOf(ind[1]));
                                        if (gl != null) {
                                            Graphic gp = gl.getGraphics().get(Integer.valueOf(ind[0]));
                                            if (gp != null) {
                                                gp.setVisible(true);
                                            }
                                        }
                                    }
                                    g.setVisible(false);
                                }
                            } else if (g.getAttributes() != null) {
                                // Every other hit contributes its attribute map, so script sees
                                // the item or opts fields that were stored on the marker.
                                featureLst.add(g.getAttributes());
                            }
                        }
                    }
                    result.put("success", true);
                    result.put("data", featureLst);
                } catch (Exception e) {
                    Log.i(TAG, "run: " + e.getMessage());
                    // On failure, the success key holds the exception message instead of a
                    // boolean, and data is absent.
                    result.put("success", e.getMessage());
                }
                uniJSCallback.invoke(result);
            }
        });

    }

    /**
     * Queries the feature service at opts.url with the geometry from opts.geo, given as Esri JSON,
     * as the spatial filter, loading all fields. A new ServiceFeatureTable is built per call and
     * is never added to the map.
     */
    @JSMethod
    public void queryFeatureTableWithGeo(JSONObject opts, UniJSCallback uniJSCallback) {

        Geometry geometry = Geometry.fromJson(opts.getString("geo"));
        QueryParameters queryParams = new QueryParameters();

        queryParams.setGeometry(geometry);

        // call select features
        ServiceFeatureTable sft = new ServiceFeatureTable(opts.getString("url"));
        final ListenableFuture<FeatureQueryResult> featureQueryResult = sft.queryFeaturesAsync(queryParams, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);
        featureQueryResult.addDoneListener(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "run: queryFeatureWithGeo");
                Map data = new HashMap();
                data.put("success", false);
                try {
                    // call get on the future
                    FeatureQueryResult result = featureQueryResult.get();
                    Iterator<Feature> iterator = result.iterator();
                    data.put("success", true);
                    List<Map> lst = new ArrayList();
                    while (iterator.hasNext()) {
                        Map attr = iterator.next().getAttributes();
                        lst.add(attr);
                    }
                    data.put("data", lst);
                } catch (InterruptedException e) {
                    Log.i(TAG, "run: queryFeatureWithGeo1" + e.getMessage());
                    data.put("msg", e.getMessage());
                } catch (ExecutionException e) {
                    data.put("msg", e.getMessage());
                    // called if an exception occurred during the query execution
                    Log.i(TAG, "run: queryFeatureWithGeo2" + e.getMessage());
                } finally {
                    // The finally block guarantees exactly one reply: either
                    // {success:true,data:[attributes]} or {success:false,msg} after an interrupted
                    // or failed query.
                    uniJSCallback.invoke(data);
                }
            }
        });
    }

    //addFeatureLayer
    @JSMethod
    public void addFeatureLayer(String url, boolean noRenderer, UniJSCallback callback) {
        // The layer is named by its url so setLayerVisiableByName can find it. When noRenderer is
        // false, the service's own drawing is replaced with black size-10 circles; when it is
        // true, the layer's default renderer is kept.
        ServiceFeatureTable sft = new ServiceFeatureTable(url);
        FeatureLayer featureLayer = new FeatureLayer(sft);

        featureLayer.setName(url);
        if (noRenderer == false) {
            SimpleMarkerSymbol simpleMarkerSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.BLACK, 10);
            SimpleRenderer simpleRenderer = new SimpleRenderer(simpleMarkerSymbol);
            featureLayer.setRenderer(simpleRenderer);
        }
        featureLayer.loadAsync();
        mapView.getMap().getOperationalLayers().add(featureLayer);
        // Once loading ends, the callback, when one is given, gets {success:true} for LOADED and
        // {success:false} for any other final state.
        featureLayer.addDoneLoadingListener(() -> {
            Map<String, Boolean> result = new HashMap<>();
            if (featureLayer.getLoadStatus() == LoadStatus.LOADED) {
                result.put("success", true);
            } else {
                result.put("success", false);
            }
            if (callback != null) {
                callback.invoke(result);
            }
        });
    }

    /**
     * Projects the visible area's extent to 4326 and returns minx, maxx, miny and maxy. Any
     * exception is printed and produces an empty map instead of reaching script.
     */
    @JSMethod(uiThread = false)
    protected Map<String, Double> getMapViewExtent() {
        Map<String, Double> extent = new HashMap<String, Double>();
        try {

            Envelope viewbounds = (Envelope) GeometryEngine.project(mapView.getVisibleArea().getExtent(), SpatialReference.create(4326));
            extent.put("minx", viewbounds.getXMin());
            extent.put("maxx", viewbounds.getXMax());
            extent.put("miny", viewbounds.getExtent().getYMin());
            extent.put("maxy", viewbounds.getYMax());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return extent;
    }

    /**
     * Stops the marker timer, disposes the view and nulls the field. destroy checks for null, so
     * it does nothing to the view if this has already run.
     */
    @Override
    public void onActivityDestroy() {
        timer.cancel();
        mapView.destroyDrawingCache();
        mapView.dispose();
        mapView = null;
        super.onActivityDestroy();
    }

    /**
     * Replaces the whole map with the first map of a package whose path is relative to
     * sBaseFsAppsPath. The callback gets {success:true} only if the package reached LOADED.
     */
    public void addMMpk(String path, UniJSCallback uniJSCallback) {
        String mmpk = BaseInfo.sBaseFsAppsPath + path;
        final MobileMapPackage mobileMapPackage = new MobileMapPackage(mmpk);
        mobileMapPackage.loadAsync();

        // load the map when mobile map package is loaded
        mobileMapPackage.addDoneLoadingListener(new Runnable() {
            @Override
            public void run() {

                LoadStatus mapPackageLoadStatus = mobileMapPackage.getLoadStatus();
                JSONObject result = new JSONObject();
                result.put("success", false);
                if (mapPackageLoadStatus == LoadStatus.LOADED) {
                    // set the first map in the package to map view
                    ArcGISMap map = mobileMapPackage.getMaps().get(0);
                    mapView.setMap(map);
                    result.put("success", true);
                }

                uniJSCallback.invoke(result);
            }
        });
    }

    @JSMethod
    public void addVectorTileCache(JSONObject obj, UniJSCallback uniJSCallback) {

        // The path is resolved against the parent directory of sBaseFsAppsPath. For example, a
        // base of /data/app/apps/ and a path of /doc/a.vtpk give /data/app/doc/a.vtpk. The layer
        // itself keeps the unresolved path as its name.
        String sourcePath = obj.getString("path");
        String basePath = BaseInfo.sBaseFsAppsPath;
        File thisFile = new File(basePath);
        sourcePath = thisFile.getParent() + sourcePath;
        Map data = new HashMap();
        data.put("success", true);

        // ArcGISVectorTiledLayer
        ArcGISVectorTiledLayer vectorTiledLayer = new ArcGISVectorTiledLayer(sourcePath);
        vectorTiledLayer.setName(obj.getString("path"));
        vectorTiledLayer.setVisible(true);

        mapView.getMap().getOperationalLayers().add(vectorTiledLayer);
        vectorTiledLayer.loadAsync();

        // The callback is invoked once after loading, with success true and the wkid the loaded
        // layer knows, or with success false when loading failed.
        vectorTiledLayer.addDoneLoadingListener(() -> {
            if (vectorTiledLayer.getLoadStatus() == LoadStatus.LOADED) {
                data.put("wkid", vectorTiledLayer.getSpatialReference().getWkid());
                uniJSCallback.invoke(data);
            } else {
                data.put("success", false);
                uniJSCallback.invoke(data);
            }
        });
    }


    /**
     * Pauses the map view together with the activity. onActivityResume resumes it, keeping the
     * view's lifecycle in step with the host.
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        mapView.pause();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        mapView.resume();
    }

    /**
     * Stops the marker timer and releases the view if it still exists, then lets the base class
     * finish its own destruction.
     */
    @Override
    public void destroy() {
        timer.cancel();
        if (mapView != null) {
            mapView.destroyDrawingCache();
            mapView.dispose();
            mapView = null;
        }
        super.destroy();
    }

    /**
     * Read only by changeMap, where its number of keys decides how many leading base layers are
     * hidden. It starts empty.
     */
    private Map<String, Integer> baseMapRecord = new HashMap<>();

}
