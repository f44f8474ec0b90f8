/*
 * Wraps an ArcGIS Runtime 3D SceneView as a uni-app component, so script code can set base maps,
 * add markers and layers, run queries and switch layer visibility. initComponentHostView builds
 * the view first, and every other method works through the sceneView field it stores. Map activity
 * flows back to script only through fireEvent and UniJSCallback payloads, whose coordinates are
 * projected to WGS84 (wkid 4326). Marker methods share one lazily created overlay,
 * symbolGraphicsOverlay, while addSymbolList makes overlays that callers address by their index in
 * the view's overlay list. Base layers are shown and hidden by index or by name, so names set here
 * must match what callers later pass.
 */
package com.hj.arcgisComponent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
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
import com.esri.arcgisruntime.mapping.ArcGISScene;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.MobileMapPackage;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Camera;
import com.esri.arcgisruntime.mapping.view.DefaultSceneViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult;
import com.esri.arcgisruntime.mapping.view.SceneView;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedEvent;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedListener;
import com.esri.arcgisruntime.symbology.MarkerSymbol;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleRenderer;
import com.esri.arcgisruntime.util.ListenableList;
import com.hj.arcgisComponent.layer.ClusterLayerFor3D;
import com.hj.arcgisComponent.tianditu.TDTLayer2;
import com.taobao.weex.annotation.JSMethod;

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
import java.util.concurrent.ExecutionException;

/**
 * A 3D variant of ArcBaseMap whose host view is a SceneView; base layers live in the scene's
 * Basemap and operational layers in its operational layer list.
 */
public class ArcMap3D extends ArcBaseMap<SceneView> {
  private static final String TAG = "ArcMap3D";
  /**
   * Set in initComponentHostView and cleared to null on destroy; every public method assumes it is
   * still set.
   */
  private SceneView sceneView;
  /**
   * Shared overlay for addMarkSymbol and addPicMarkSymbol; created and attached on first use, and
   * reset to null by clearGraphicsOverlay so the next marker creates and attaches a fresh one.
   */
  GraphicsOverlay symbolGraphicsOverlay;

  public ArcMap3D(UniSDKInstance instance, AbsVContainer parent, int index, AbsComponentData basicComponentData) {
    super(instance, parent, index, basicComponentData);
  }

  public ArcMap3D(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
    super(instance, parent, basicComponentData);
  }

  /**
   * Created lazily by showCluster and kept for the life of the component.
   */
  ClusterLayerFor3D clusterLayer = null;

  /**
   * Builds the SceneView, sets its starting viewpoint and wires load, viewpoint, touch and tap
   * events to fireEvent before returning it as the host view.
   */
  @Override
  protected SceneView initComponentHostView(Context context) {
    ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE");
    Log.i(TAG, "setBaseMap: SSS");
    ArcGISScene scene = new ArcGISScene();
    sceneView = new SceneView(getContext());
    geoView = sceneView;
    // The view fills its parent container.
    sceneView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    sceneView.setScrollContainer(false);
    // The envelope is in WGS84 degrees; Camera takes latitude, longitude, altitude, heading, pitch
    // and roll, so this starts 7813 units above the point with a 45 degree pitch.
    Envelope e = new Envelope(104.446725000059,20.903184774258,112.064026685583,26.3840598471842,SpatialReference.create(4326) );
    Camera cam = new Camera(22.705969,108.371836, 7813.000000, 0.000000, 45.000000, 0.000000);
    Viewpoint vp = new Viewpoint(e,cam);
    sceneView.setViewpoint(vp);
    sceneView.setAttributionTextVisible(false);
    sceneView.setScene(scene);
    // Both maps are captured by the load listener below, which fills them once the scene reports
    // its final load state.
    Map detailStatus = new HashMap();
    Map detail = new HashMap();
    // Reports load as "load" with status 1 or failure as "loaderr" with status 2, each wrapped as
    // {detail: {eventCode, status}}; other states send nothing.
    scene.addDoneLoadingListener(() -> {
      switch (scene.getLoadStatus()) {
        case LOADED:
          Log.i(TAG, "initComponentHostView: LOADED");
          detailStatus.put("eventCode", "LOADED");
          detailStatus.put("status", 1);
          detail.put("detail", detailStatus);
          fireEvent("load",detail);
          break;
        case FAILED_TO_LOAD:
          Log.i(TAG, "initComponentHostView: LOAD_FAIL");
          detailStatus.put("eventCode", "LOAD_FAIL");
          detailStatus.put("status", 2);
          detail.put("detail", detailStatus);
          fireEvent("loaderr",detail);
          break;
        default:
      }
    });

    // On every camera change, sends the ground points under the view's top-left and bottom-right
    // corners so script can track the visible area.
    sceneView.addViewpointChangedListener(new ViewpointChangedListener() {
      @Override
      public void viewpointChanged(ViewpointChangedEvent viewpointChangedEvent) {
        // The view is checked first because the listener can outlive it after destroy sets
        // sceneView to null.
        if (sceneView != null && sceneView.isActivated()) {
          Point minBorder = new Point(0, 0);
          Point maxBorder = new Point(sceneView.getWidth(), sceneView.getHeight());
          com.esri.arcgisruntime.geometry.Point point = sceneView.screenToBaseSurface(minBorder);
          com.esri.arcgisruntime.geometry.Point point1 = sceneView.screenToBaseSurface(maxBorder);
          Map map = new HashMap();
          // Either corner may yield no surface point, as when it shows sky, and then no event is
          // sent for this change.
          if (point != null && point1 != null) {
            map.put("point", JSONObject.parse(GeometryEngine.project(point, SpatialReference.create(4326)).toJson()));
            map.put("point1", JSONObject.parse(GeometryEngine.project(point1, SpatialReference.create(4326)).toJson()));
            Map d = new HashMap();
            d.put("detail", map);
            fireEvent("viewpointChange", d);
          }
        }
      }
    });

    // Extends the default navigation listener so touch phases and taps become component events
    // without losing pan, zoom and rotate.
    sceneView.setOnTouchListener(new DefaultSceneViewOnTouchListener(sceneView) {
      @Override
      public boolean onDoubleTouchDrag(MotionEvent event) {
        return super.onDoubleTouchDrag(event);
      }

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          fireEvent("touchend");
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
          fireEvent("ontouch");
        }else if(event.getAction() == MotionEvent.ACTION_DOWN){
          fireEvent("touchstart");
        }
        // Delegating here keeps built-in gestures working; returning without it would freeze
        // navigation.
        return super.onTouch(view, event);
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent event) {
        // Pixel coordinates are rounded to ints because android.graphics.Point holds ints, e.g. x
        // 120.6 becomes 121.
        Point screenPoint = new Point(Math.round(event.getX()), Math.round(event.getY()));
        com.esri.arcgisruntime.geometry.Point mapPoint = sceneView.screenToBaseSurface(screenPoint);
        // A tap on the sky has no ground point, so it gives no singleTap event.
        if (mapPoint == null) {
          return super.onSingleTapConfirmed(event);
        }
        Geometry geometry = GeometryEngine.project(mapPoint, SpatialReference.create(4326));
        JSONObject geoObj = JSONObject.parseObject(geometry.toJson());
        Map screen = new HashMap();
        screen.put("x",Math.round(event.getX()));
        screen.put("y",Math.round(event.getY()));
        // The tap detail is the WGS84 point JSON plus a "screen" object holding the rounded pixel
        // position.
        geoObj.put("screen",screen);
        Map d = new HashMap();
        d.put("detail", geoObj);
        fireEvent("singleTap",d);
        return super.onSingleTapConfirmed(event);
      }
    });
    return sceneView;
  }

  /**
   * Applies the "baseMap" property: a "type" key selects local vector tile packages, otherwise
   * "url" or "urls" select online tiled services, and then "scale" and "center" are applied.
   */
  @UniComponentProp(name = "baseMap")
  public void setBaseMap(JSONObject para) {
    // A basemap is only set while the scene has no base layers, so a later baseMap value, or one
    // arriving after addMMpk, is ignored.
    if(sceneView.getScene().getBasemap().getBaseLayers().size()>0){
      return;
    }
    if (para.get("type") != null) {
      if (para.get("url") != null) {
        // Local package paths are relative to the app cache folder's maps directory, e.g. "a.vtpk"
        // becomes sCacheFsAppsPath + "/maps/a.vtpk".
        String url = BaseInfo.sCacheFsAppsPath + "/maps/" + para.getString("url");
        ArcGISVectorTiledLayer layer = new ArcGISVectorTiledLayer(url);
        Basemap newBasemap = new Basemap(layer);
        sceneView.getScene().setBasemap(newBasemap);
        layer.addDoneLoadingListener(() -> {
          fireEvent("baseLayerLoad", new HashMap<>());
        });
      } else {
        // With "type" and a "urls" array, every package becomes a visible base layer in the given
        // order.
        JSONArray obj = para.getJSONArray("urls");

        Object[] urls = obj.toArray();
        List<Layer> layers = new ArrayList<>();
        Log.i(TAG, "setBaseMaps: " + para.get("urls"));
        for (Object url : urls) {
          String path=BaseInfo.sCacheFsAppsPath + "/maps/" + url.toString();
          Layer layer = new ArcGISVectorTiledLayer(path);
          layer.setVisible(true);
          layers.add(layer);
        }
        // The second Basemap argument is the reference layer list, left null here.
        Basemap baseMap = new Basemap(layers,null);
        sceneView.getScene().setBasemap(baseMap);
        layers.get(0).setVisible(true);
        // Only the first layer's load is watched, so "baseLayerLoad" fires once even with several
        // packages and not at all if that first layer fails.
        layers.get(0).addDoneLoadingListener(()->{
          if (layers.get(0).getLoadStatus() == LoadStatus.LOADED) {
            fireEvent("baseLayerLoad", new HashMap<>());
          }
        });
      }
    } else {
      if (para.get("url") != null) {
        String layerUrl = para.getString("url");
        Log.i(TAG, "setBaseMap: " + layerUrl);
        // The literal "tianditu" builds an empty basemap and adds the vector layer then its
        // Chinese annotation layer, so the labels draw on top.
        if (layerUrl.equals("tianditu")) {
          Basemap newBasemap = new Basemap();
          sceneView.getScene().setBasemap(newBasemap);
          WebTiledLayer baseLayer = TDTLayer2.CreateTianDiTuTiledLayer(TDTLayer2.LayerType.TIANDITU_VECTOR_2000);
          sceneView.getScene().getBasemap().getBaseLayers().add(baseLayer);
          WebTiledLayer anoLayer = TDTLayer2.CreateTianDiTuTiledLayer(TDTLayer2.LayerType.TIANDITU_VECTOR_ANNOTATION_CHINESE_2000);
          sceneView.getScene().getBasemap().getBaseLayers().add(anoLayer);
          baseLayer.addDoneLoadingListener(() -> {
            fireEvent("baseLayerLoad", new HashMap<>());
          });
        } else {
          // Any other single url is treated as a tiled map service; once it loads, "baseLayerLoad"
          // carries status plus a list of sublayers with name, id, visable and index.
          ArcGISTiledLayer layer = new ArcGISTiledLayer(layerUrl);
          sceneView.getScene().setBasemap(new Basemap(layer));
          Map data = new HashMap();
          Map d = new HashMap();
          data.put("status", "success");
          layer.addDoneLoadingListener(() -> {
            if (layer.getLoadStatus() == LoadStatus.LOADED) {
              ListenableList<ArcGISSublayer> model = layer.getSublayers();
              List<Map> sublayers = new ArrayList<>();
              for (int i = 0; i < model.size(); i++) {
                Map temp = new HashMap();
                temp.put("name", model.get(i).getName());
                temp.put("id", model.get(i).getId());
                temp.put("visable", model.get(i).isVisible());
                temp.put("index", i);
                sublayers.add(temp);
              }
              data.put("data", sublayers.toArray());
              d.put("detail", data);
              fireEvent("baseLayerLoad", d);
            }
          });
        }
      } else if (para.get("urls") != null) {
        // Each entry becomes a base layer that starts hidden, so script can later switch among
        // them with changeMap2 or setBaseLayerVisable.
        JSONArray obj = para.getJSONArray("urls");

        Object[] urls = obj.toArray();
        List<Layer> layers = new ArrayList<>();
        Log.i(TAG, "setBaseMaps: " + para.get("urls"));
        for (Object url : urls) {
          Log.i(TAG, "setBaseMap: " + url);
          // Entries with the TIANDITU_ prefix are passed as a layer type name and also become the
          // layer name, which is how the check below recognises them.
          if (url.toString().startsWith("TIANDITU_")) {
            String type = url.toString();

            Layer baseLayer = TDTLayer2.CreateTianDiTuTiledLayer(type);
            baseLayer.setName(type);
            baseLayer.setVisible(false);
            layers.add(baseLayer);
          } else {
            Layer layer = new ArcGISTiledLayer(url.toString());
            layer.setVisible(false);
            layers.add(layer);
          }
        }
        Basemap baseMap = new Basemap(layers, null);
        sceneView.getScene().setBasemap(baseMap);
        // Only the first entry is shown at start, e.g. ["TIANDITU_X", "TIANDITU_Y", "url"] shows
        // layers 0 and 1 and leaves the tiled service hidden.
        layers.get(0).setVisible(true);
        // a TianDiTu base layer is followed by its annotation layer, when the list has one
        if (layers.get(0).getName().startsWith("TIANDITU_") && layers.size() > 1) {
          layers.get(1).setVisible(true);
        }
        layers.get(0).addDoneLoadingListener(()->{
          if (layers.get(0).getLoadStatus() == LoadStatus.LOADED) {
            fireEvent("baseLayerLoad", new HashMap<>());
          }
        });
      }
    }
    if (para.get("scale") != null) {
      setScale(para.getDoubleValue("scale"));
    }
    // The center is applied last, after the basemap is set, through setCenter.
    if (para.get("center") != null) {
      Log.i(TAG, "setBaseMap: center" + para.get("center"));
      setCenter(para.getJSONObject("center"));
    }
  }

  /**
   * Moves the view to {x, y} in the given wkid, or in the view's own spatial reference when wkid
   * is absent; nothing happens unless both x and y are present.
   */
  @JSMethod
  public void setCenter(JSONObject center) {
    if (center.get("x") != null && center.get("y") != null) {
      // The view's own spatial reference is read only when no wkid is given.
      int wkid = center.get("wkid") != null ? center.getIntValue("wkid") : sceneView.getSpatialReference().getWkid();
      com.esri.arcgisruntime.geometry.Point point = new com.esri.arcgisruntime.geometry.Point(center.getDoubleValue("x"), center.getDoubleValue("y"), SpatialReference.create(wkid));
      // Without a scale the camera is placed at the point itself with heading, pitch and roll all
      // 0, which looks straight down.
      if (center.get("scale") == null) {
        Camera camera = new Camera(point, 0.0, 0.0, 0.0);
        sceneView.setViewpointCamera(camera);
      } else {
        // With a scale the view frames the point at that map scale, e.g. 50000 for 1:50000, and
        // the library picks the camera.
        Viewpoint vp = new Viewpoint(point, center.getDoubleValue("scale"));

        sceneView.setViewpoint(vp);
      }
    }
  }

  /**
   * Tests the FLAG_DEBUGGABLE bit of the app's ApplicationInfo, and reports false if reading it
   * throws.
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
   * Adds one marker to the shared symbol overlay: a picture when uri names an image, otherwise a
   * simple marker styled from the point's style and color keys.
   */
  @JSMethod
  public void addMarkSymbol(JSONObject point, String uri) {
    Log.e(TAG, "addMarkSymbol: " + uri );
    // "local:" is swapped for the boot app's www folder, e.g. "local:/img/a.png" becomes
    // sCacheFsAppsPath + sDefaultBootApp + "/www/img/a.png".
    if ( uri.startsWith("local:")){
      uri = uri.replace("local:", BaseInfo.sCacheFsAppsPath + BaseInfo.sDefaultBootApp + "/www");
      Log.e(TAG, uri );
    }

    if (symbolGraphicsOverlay == null) {
      symbolGraphicsOverlay = new GraphicsOverlay();
      sceneView.getGraphicsOverlays().add(symbolGraphicsOverlay);
    }
    // getIntValue returns 0 for a missing wkid, so 0 means the view's spatial reference.
    com.esri.arcgisruntime.geometry.Point mark_point = new com.esri.arcgisruntime.geometry.Point(point.getDoubleValue("x"), point.getDouble("y"), point.getIntValue("wkid") == 0 ? sceneView.getSpatialReference() : SpatialReference.create(point.getIntValue("wkid")));

    // An empty uri, or one ending in "/undefined" as an unset script value produces when joined to
    // a path, falls back to a simple marker.
    if (uri.equals("") || uri.endsWith("/undefined")) {
      SimpleMarkerSymbol.Style style = SimpleMarkerSymbol.Style.CIRCLE;
      if (point.get("style") != null) {
        // The style must be a SimpleMarkerSymbol.Style constant name such as "CIRCLE" or "SQUARE";
        // any other text makes valueOf throw.
        style = SimpleMarkerSymbol.Style.valueOf(point.getString("style"));
      }
      int color = Color.RED;
      if (point.get("color") != null) {
        // The color string is hex RRGGBB or AARRGGBB, e.g. "FF0000" gives opaque red, 0xFFFF0000.
        color = Color.parseColor("#" + point.getString("color"));
      }
      SimpleMarkerSymbol simpleMarkerSymbol = new SimpleMarkerSymbol(style, color, 10);
      Graphic graphic = new Graphic(mark_point, simpleMarkerSymbol);
      // The "item" object becomes the graphic's attributes, which queryFutureWithScreenPoint later
      // returns when the marker is tapped.
      if (point.get("item") != null) {
        graphic.getAttributes().putAll(point.getJSONObject("item"));
      }
      symbolGraphicsOverlay.getGraphics().add(graphic);
    } else {
      PictureMarkerSymbol pictureMarkerSymbol = new PictureMarkerSymbol(uri);
      pictureMarkerSymbol.setWidth(30);
      pictureMarkerSymbol.setHeight(30);
      pictureMarkerSymbol.loadAsync();
      // The picture graphic is added only after the image finishes loading, so it appears some
      // time after this method returns.
      pictureMarkerSymbol.addDoneLoadingListener(() -> {
        Graphic graphic = new Graphic(mark_point, pictureMarkerSymbol);

        if (point.get("item") != null) {
          graphic.getAttributes().putAll(point.getJSONObject("item"));
        }
        symbolGraphicsOverlay.getGraphics().add(graphic);
      });
    }
  }

  /**
   * The index is a position in the view's overlay list, such as the one addSymbolList returns;
   * only graphics are removed and the overlay keeps its slot.
   */
  @Override
  @JSMethod
  public void clearGraphicsByOverlayIndex(int index) {
    GraphicsOverlay graphicsOverlay = sceneView.getGraphicsOverlays().get(index);
    if (graphicsOverlay != null) {
      graphicsOverlay.getGraphics().removeAll(graphicsOverlay.getGraphics());
    }
  }

  @Override
  @JSMethod
  public void clearGraphicsOverlay() {
    ListenableList<GraphicsOverlay> overelays = sceneView.getGraphicsOverlays();
    // Removes every overlay, including cluster and symbol-list overlays, so indexes returned
    // earlier by addSymbolList no longer apply.
    overelays.removeAll(overelays);
    // Reset so the next marker call creates and attaches a new shared overlay instead of adding to
    // a detached one.
    symbolGraphicsOverlay = null;
  }

  /**
   * Index is a position in the view's overlay list, as returned by addSymbolList.
   */
  @Override
  @JSMethod
  public void setOverLayerVisiable(int index, boolean visiable) {
    GraphicsOverlay graphicsOverlay = sceneView.getGraphicsOverlays().get(index);
    graphicsOverlay.setVisible(visiable);
  }

  /**
   * Draws a batch of markers into a new overlay, or into an existing one when overrideIndex is not
   * -1, and reports the overlay's index to the callback.
   */
  @JSMethod
  public void addSymbolList(JSONArray symbols, int overrideIndex, String rootPath, UniJSCallback callback) {
    GraphicsOverlay graphicsOverlay = null;
    boolean create = true;
    // -1 always means a new overlay; any other value reuses the overlay at that position.
    if (overrideIndex == -1|| sceneView.getGraphicsOverlays().get(overrideIndex) == null) {
      graphicsOverlay = new GraphicsOverlay();
    } else {
      create = false;
      graphicsOverlay = sceneView.getGraphicsOverlays().get(overrideIndex);
      // A reused overlay is emptied first, so the batch replaces its old markers rather than
      // adding to them.
      graphicsOverlay.getGraphics().clear();
    }
    // rootPath "local" maps to the boot app's www folder; any other value is prefixed to each
    // picPath as given.
    if (rootPath.equals("local")) {
      rootPath = BaseInfo.sCacheFsAppsPath+BaseInfo.sDefaultBootApp+"/www";
      Log.i(TAG, "addSymbolList: " + rootPath);
    }
    Log.i(TAG, "addSymbolList: " + symbols.toJSONString());
    for (Object item : symbols) {
      JSONObject symbol = (JSONObject) item;
      Log.i(TAG, "addSymbolList: " + symbol.toJSONString());
      // Each symbol supplies longitude and latitude, plus an optional wkid that defaults to the
      // view's spatial reference.
      com.esri.arcgisruntime.geometry.Point mark_point = new com.esri.arcgisruntime.geometry.Point(
        symbol.getDoubleValue("longitude"), symbol.getDouble("latitude"), symbol
        .get("wkid") == null ? sceneView.getSpatialReference() : SpatialReference
        .create(symbol
          .getIntValue("wkid")));
      if (symbol.getString("picPath") != null && !symbol.getString("picPath").isEmpty()) {
        String picPath = symbol.getString("picPath");
        Log.i(TAG, "addSymbolList: " + rootPath + picPath);
        PictureMarkerSymbol pictureMarkerSymbol = new PictureMarkerSymbol(rootPath + picPath);
        pictureMarkerSymbol.setWidth(40);
        pictureMarkerSymbol.setHeight(40);
        // Lifts the 40 pixel picture by half its height, so its bottom edge rather than its centre
        // sits on the point.
        pictureMarkerSymbol.setOffsetY(20);
        // A course value turns the icon to that angle, and MAP alignment keeps it tied to the map
        // as the camera rotates.
        if (symbol.get("course") != null) {
          pictureMarkerSymbol.setAngleAlignment(MarkerSymbol.AngleAlignment.MAP);
          pictureMarkerSymbol.setAngle(symbol.getFloatValue("course"));
        }
        pictureMarkerSymbol.loadAsync();
        GraphicsOverlay finalGraphicsOverlay = graphicsOverlay;
        // Picture markers are added only when their image loads; a failed image is dropped
        // silently, and loaded ones may arrive after the callback has run.
        pictureMarkerSymbol.addDoneLoadingListener(() -> {
          if (pictureMarkerSymbol.getLoadStatus() == LoadStatus.LOADED) {
            Graphic graphic = new Graphic(mark_point, pictureMarkerSymbol);
            // The whole symbol JSON, path and coordinates included, is kept as attributes and
            // returned by screen-point queries.
            graphic.getAttributes().putAll(symbol);
            finalGraphicsOverlay.getGraphics().add(graphic);
          }
        });
      } else {
        Log.i(TAG, "addSymbolList: " + symbol.getString("picPath"));
        SimpleMarkerSymbol.Style style = SimpleMarkerSymbol.Style.CIRCLE;
        if (symbol.get("style") != null) {
          style = SimpleMarkerSymbol.Style.valueOf(symbol.getString("style"));
        }
        int color = Color.RED;
        if (symbol.get("color") != null) {
          color = Color.parseColor("#" + symbol.getString("color"));
        }
        SimpleMarkerSymbol simpleMarkerSymbol = new SimpleMarkerSymbol(style, color, 10);
        Graphic graphic = new Graphic(mark_point, simpleMarkerSymbol);
        graphic.getAttributes().putAll(symbol);
        graphicsOverlay.getGraphics().add(graphic);
        Log.i(TAG, "addSymbolList: bbb");
      }
    }
    Map ret=new HashMap<>();
    // A new overlay's index is the list size before it is appended, e.g. with 2 overlays present
    // it is 2, which is where the add below places it.
    ret.put("index",create?sceneView.getGraphicsOverlays().size():overrideIndex);
    // The overlay is attached only after all graphics are queued, and a reused overlay is already
    // attached.
    if(create)
      sceneView.getGraphicsOverlays().add(graphicsOverlay);
    callback.invoke(ret);

  }

  /**
   * Shows the cluster layer and optionally sets its indexes from a comma-separated list, then
   * returns success and the layer's getIndex value.
   */
  @UniJSMethod
  public void showCluster(String index,UniJSCallback callback) {
    Log.i(TAG, "showCluster: ");
    JSONObject ret=new JSONObject();
    // A new ClusterLayerFor3D is built on first use, or again when the existing one reports no
    // graphic layer.
    if (clusterLayer == null || clusterLayer.getGraphicLayer() == null) {
      clusterLayer = new ClusterLayerFor3D(sceneView, getContext());
      clusterLayer.setGraphicVisible(true);
    }
    Log.i(TAG, "showCluster2: ");
    // The list is split on commas and parsed, e.g. "0,3" becomes {0, 3}; a non-number makes
    // Integer.valueOf throw.
    if (index != null&& !index.equals("")) {
      String[] arr = index.split(",");
      int[] vs = new int[arr.length];
      for(int i=0;i<arr.length;i++){
        Log.i(TAG, "showCluster: "+vs[i]);
        vs[i]=Integer.valueOf(arr[i]);
      }
      clusterLayer.setIndexs(vs);
    }
    ret.put("success",true);
    ret.put("index",clusterLayer.getIndex());
    callback.invoke(ret);
  }

  private void hideCluster() {
    if(clusterLayer!=null)
      clusterLayer.clear();
  }

  /**
   * Adds a picture marker to the shared overlay using the url, width and height given, without
   * waiting for the image to load.
   */
  @Override
   @JSMethod
  public void addPicMarkSymbol(JSONObject params) {
    com.esri.arcgisruntime.geometry.Point point = new com.esri.arcgisruntime.geometry.Point(params.getDoubleValue("x"), params.getDouble("y"), params.getIntValue("wkid") == 0 ? sceneView.getSpatialReference() : SpatialReference.create(params.getIntValue("wkid")));
    PictureMarkerSymbol pictureMarkerSymbol = new PictureMarkerSymbol(params.getString("url"));
    // Missing height or width read as 0 through getIntValue.
    pictureMarkerSymbol.setHeight(params.getIntValue("height"));
    pictureMarkerSymbol.setWidth(params.getIntValue("width"));
    Graphic graphic = new Graphic(point, pictureMarkerSymbol);
    if (params.get("item") != null) {
      graphic.getAttributes().putAll(params.getJSONObject("item"));
    }
    if (symbolGraphicsOverlay == null) {
      symbolGraphicsOverlay = new GraphicsOverlay();
      sceneView.getGraphicsOverlays().add(symbolGraphicsOverlay);
    }
    symbolGraphicsOverlay.getGraphics().add(graphic);
  }

  /**
   * Sets visibility on every operational layer whose name starts with layerName and reports
   * whether any matched.
   */
  @UniJSMethod
  public void setLayerVisiableByName(String layerName, boolean visiable, UniJSCallback callback) {
    int size = sceneView.getScene().getOperationalLayers().size();
    JSONObject ret =new JSONObject();
    ret.put("ret",false);
    for (int i = 0; i < size; i++) {
      Layer tempLayer = sceneView.getScene().getOperationalLayers().get(i);
      Log.i(TAG, "setLayerVisiableByName: " + tempLayer.getName());
      // The prefix test also covers exact matches, so "roads" matches "roads" and "roads2" alike.
      if (tempLayer.getName().equals(layerName) || tempLayer.getName().startsWith(layerName)) {
        tempLayer.setVisible(visiable);
        ret.put("ret",true);
      }
    }
    if(callback!=null)
    callback.invoke(ret);
  }

  /**
   * Adds a map image service as an operational layer named by its url, then reports its sublayers
   * or a failure to the callback.
   */
  @JSMethod
  public void addArcImageLayer(String url, UniJSCallback callback) {
    List<Layer> layers = sceneView.getScene().getOperationalLayers();
    // A layer already named with this url means the service is present, and the method returns
    // without calling the callback.
    for (Layer layer : layers) {
      if (layer.getName().equals(url)) {
        return;
      }
    }
    ArcGISMapImageLayer imageLayer = new ArcGISMapImageLayer(url);
    // Naming the layer by its url is what lets this check and setLayerVisiableByName find it
    // later.
    imageLayer.setName(url);
    Map data = new HashMap();
    data.put("status", "success");
    // The listener is attached before the layer joins the scene, and adding it to the scene starts
    // the load.
    imageLayer.addDoneLoadingListener(() -> {
      if (imageLayer.getLoadStatus() == LoadStatus.LOADED) {
        ListenableList<ArcGISSublayer> model = imageLayer.getSublayers();
        Log.e(TAG, "onCreate: " + model.size());
        List<Map> sublayers = new ArrayList<>();
        for (int i = 0; i < model.size(); i++) {
          Map temp = new HashMap();
          temp.put("name", model.get(i).getName());
          temp.put("id", model.get(i).getId());
          temp.put("visable", model.get(i).isVisible());
          temp.put("index", i);
          sublayers.add(temp);
        }
        data.put("data", sublayers.toArray());
      } else {
        data.put("status", "fail");
      }
      callback.invoke(data);
    });

    sceneView.getScene().getOperationalLayers().add(imageLayer);
  }

  /**
   * Finds graphics in all overlays within 10 units of the screen point and returns their
   * attributes in one flat list.
   */
  @Override
  @JSMethod
  public void queryFutureWithScreenPoint(JSONObject screenPoint, UniJSCallback callback) {
    Point point = new Point();
    point.set(screenPoint.getIntValue("x"), screenPoint.getIntValue("y"));
    // false asks for graphics rather than popups only.
    final ListenableFuture<List<IdentifyGraphicsOverlayResult>> identifyFuture = sceneView.identifyGraphicsOverlaysAsync(point, 10, false);
    Map returnData = new HashMap();
    returnData.put("success", false);
    identifyFuture.addDoneListener(new Runnable() {
      @Override
      public void run() {
        try {
          List<IdentifyGraphicsOverlayResult> graphicsOverlay = identifyFuture.get();
          List data = new ArrayList<>();
          // Results from every overlay hit are merged, so graphics from addSymbolList and marker
          // overlays can come back together.
          for (IdentifyGraphicsOverlayResult res : graphicsOverlay) {
            List<Graphic> graphics = res.getGraphics();
            for (Graphic graphic : graphics) {
              Log.i(TAG, "run: queryFutureWithScreenPoint" + graphic.getGeometry().toJson());
              data.add(graphic.getAttributes());
            }
          }
          returnData.put("success", true);
          returnData.put("data", data);
        } catch (Exception e) {
          Log.i(TAG, "run: " + e.getMessage());
          // On failure "success" holds the error message string rather than false.
          returnData.put("success", e.getMessage());
        }
        // The callback runs once, on the future's done thread, whether the identify succeeded or
        // not.
        callback.invoke(returnData);
      }
    });
  }


  /**
   * Queries a feature service for features meeting the geometry in params.geo, an ArcGIS JSON
   * string, and returns every feature's attributes.
   */
  @JSMethod
  public void queryFeatureTableWithGeo(JSONObject params, UniJSCallback callback) {
    Geometry queryGeometry = Geometry.fromJson(params.getString("geo"));
    // create query parameters
    final QueryParameters query = new QueryParameters();
    query.setGeometry(queryGeometry);
    final ServiceFeatureTable featureTable = new ServiceFeatureTable(params.getString("url"));
    // LOAD_ALL fetches every field, so each attribute map holds all the service's fields.
    final ListenableFuture<FeatureQueryResult> featureQueryResult = featureTable.queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);
    featureQueryResult.addDoneListener(new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "run: queryFeatureWithGeo");
        Map result = new HashMap();
        result.put("success", false);
        try {
          Iterator<Feature> iter = featureQueryResult.get().iterator();
          // get() has already returned once this line runs, so success is true only for a finished
          // query.
          result.put("success", true);
          List<Map<String, Object>> features = new ArrayList<>();
          while (iter.hasNext()) {
            Feature feature = iter.next();
            Map<String, Object> attr = feature.getAttributes();
            features.add(attr);
          }
          result.put("data", features);
        } catch (InterruptedException e) {
          Log.i(TAG, "run: queryFeatureWithGeo1" + e.getMessage());
          result.put("msg", e.getMessage());
        } catch (ExecutionException e) {
          result.put("msg", e.getMessage());
          Log.i(TAG, "run: queryFeatureWithGeo2" + e.getMessage());
        } finally {
          // The finally block sends the result even after an error, with success false and the
          // message in msg.
          callback.invoke(result);
        }
      }
    });
  }

  /**
   * Adds a feature service as an operational layer named by its url and reports whether it loaded;
   * the callback may be null.
   */
  @JSMethod
  public void addFeatureLayer(String url, boolean draw, UniJSCallback callback) {
    ServiceFeatureTable featureTable = new ServiceFeatureTable(url);
    FeatureLayer featureLayer = new FeatureLayer(featureTable);
    featureLayer.setName(url);
    // When draw is false, the service's own symbols are replaced by 10 pixel black circles.
    if (!draw) {
      SimpleMarkerSymbol.Style style = SimpleMarkerSymbol.Style.CIRCLE;
      int color = Color.BLACK;
      SimpleMarkerSymbol simpleMarkerSymbol = new SimpleMarkerSymbol(style, color, 10);
      SimpleRenderer simpleRenderer = new SimpleRenderer(simpleMarkerSymbol);
      featureLayer.setRenderer(simpleRenderer);
    }
    // Loading starts before the listener is attached; a listener added after loading ends still
    // runs, so the callback always fires.
    featureLayer.loadAsync();
    sceneView.getScene().getOperationalLayers().add(featureLayer);
    featureLayer.addDoneLoadingListener(() -> {
      Map coEventData = new HashMap();
      if (featureLayer.getLoadStatus() == LoadStatus.LOADED) {
        coEventData.put("success", true);
      } else {
        coEventData.put("success", false);
      }
      if (callback != null) {
        callback.invoke(coEventData);
      }
    });
  }

  /**
   * Projects an ArcGIS JSON geometry to the given wkid and returns it as JSON; uiThread false
   * makes this a synchronous return to script.
   */
  @Override
  @JSMethod(uiThread = false)
  public JSONObject project(JSONObject point, int wkid) {
    Geometry geometry = Geometry.fromJson(point.toJSONString());
    geometry = GeometryEngine.project(geometry, SpatialReference.create(wkid));
    return JSONObject.parseObject(geometry.toJson());
  }


  /**
   * Reports minx, maxx, miny and maxy of the current viewpoint's target geometry, or an empty map
   * if reading it throws.
   */
  @JSMethod(uiThread = false)
  protected Map<String, Double> getMapViewExtent() {
    Map<String, Double> e = new HashMap<>();
    try {
      Viewpoint viewpoint = sceneView.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY);

      Envelope currentExtend = viewpoint.getTargetGeometry().getExtent();
      e.put("minx", currentExtend.getXMin());
      e.put("maxx", currentExtend.getXMax());
      e.put("miny", currentExtend.getYMin());
      e.put("maxy", currentExtend.getYMax());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return e;
  }

  @JSMethod
  public void clearMarkSymbol() {
    // Before the first marker, or after clearGraphicsOverlay, there is no marker overlay to empty.
    if (symbolGraphicsOverlay != null) {
      symbolGraphicsOverlay.getGraphics().clear();
    }
  }

  @JSMethod
  public void setScale(double scale) {
    sceneView.setViewpoint(new Viewpoint((com.esri.arcgisruntime.geometry.Point) sceneView.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry(), scale));
  }

  /**
   * Adds a vector tile package as a base layer and reports whether it loaded, along with its wkid
   * once loaded.
   */
  @JSMethod
  public void addVectorTileCache(JSONObject para, UniJSCallback callback) {
    String path = BaseInfo.sBaseFsAppsPath;
    // The path is resolved against the parent of sBaseFsAppsPath, so para.path should begin with a
    // separator.
    path = new File(path).getParent();
    String fpath = path + para.getString("path");
    Map d = new HashMap();
    d.put("success", true);
    ArcGISVectorTiledLayer vtpkLayer = new ArcGISVectorTiledLayer(fpath);
    // The relative path becomes the layer name, which is the string setBaseLayerVisableByUrl
    // matches.
    vtpkLayer.setName(para.getString("path"));
    vtpkLayer.setVisible(true);
    // The layer joins the scene's current base layers, keeping any basemap already set.
    sceneView.getScene().getBasemap().getBaseLayers().add(vtpkLayer);
    vtpkLayer.loadAsync();
    vtpkLayer.addDoneLoadingListener(() -> {
      if (vtpkLayer.getLoadStatus() == LoadStatus.LOADED) {
        // The spatial reference is known once the layer has loaded.
        d.put("wkid", vtpkLayer.getSpatialReference().getWkid());
        callback.invoke(d);
      } else {
        d.put("success", false);
        callback.invoke(d);
      }
    });
  }

  @JSMethod
  public void stopEdit() {
  }

  @JSMethod
  public void addSignTapListener() {
  }

  /**
   * Frees the view's native resources when the host activity ends; nulling the field keeps destroy
   * from disposing it a second time.
   */
  @Override
  public void onActivityDestroy() {
    sceneView.destroyDrawingCache();
    sceneView.dispose();
    sceneView = null;
    super.onActivityDestroy();
  }

  /**
   * Resumes rendering that onActivityPause stopped.
   */
  @Override
  public void onActivityResume() {
    super.onActivityResume();
    sceneView.resume();
  }

  /**
   * Pauses the view's rendering while the activity is in the background.
   */
  @Override
  public void onActivityPause() {
    super.onActivityPause();
    sceneView.pause();
  }

  /**
   * The null check covers the case where onActivityDestroy has already disposed the view.
   */
  @Override
  public void destroy() {
    if (sceneView != null) {
      sceneView.destroyDrawingCache();
      sceneView.dispose();
      sceneView = null;
    }
    super.destroy();
  }

  /**
   * Hides every base layer, then shows only those listed, e.g. "0,2" shows base layers 0 and 2 and
   * "1" shows only layer 1.
   */
  @JSMethod
  public void changeMap2(String indexs,UniJSCallback callback) {


    for (Layer layer : sceneView.getScene().getBasemap().getBaseLayers()) {
      layer.setVisible(false);
    }
    // A value without a comma is parsed as one index; any non-number makes parseInt throw.
    if(indexs.indexOf(",")!=-1){
      String[] arr = indexs.split(",");
      for(String i:arr){
        int index=Integer.parseInt(i);
        sceneView.getScene().getBasemap().getBaseLayers().get(index).setVisible(true);
      }
    }
    else{
      int index = Integer.parseInt(indexs);
      sceneView.getScene().getBasemap().getBaseLayers().get(index).setVisible(true);
    }
  }

  /**
   * Matches base layers by exact name, such as a TIANDITU_ type or a vector tile cache path, and
   * sets only those layers.
   */
  @UniJSMethod
  public void setBaseLayerVisableByUrl(String url,boolean visiable) {
    for (Layer layer : sceneView.getScene().getBasemap().getBaseLayers()) {
      if (layer.getName().equals(url)) {
        layer.setVisible(visiable);
      }
    }
  }

  /**
   * Sets visibility on the listed base layer indexes only, e.g. "1,2", leaving others as they are,
   * unlike changeMap2.
   */
  @UniJSMethod
  public void setBaseLayerVisable(String indexs,boolean visiable) {
    if(indexs.indexOf(",")!=-1){
      String[] arr = indexs.split(",");
      for(String i:arr){
        int index=Integer.parseInt(i);
        sceneView.getScene().getBasemap().getBaseLayers().get(index).setVisible(visiable);
      }
    }
    else{
      int index = Integer.parseInt(indexs);

      sceneView.getScene().getBasemap().getBaseLayers().get(index).setVisible(visiable);
    }
  }

  /**
   * Returns the current bounding geometry of the view projected to WGS84 as JSON; uiThread false
   * makes it a synchronous return.
   */
  @JSMethod(uiThread = false)
  public JSONObject getViewPoint() {
    Viewpoint viewpoint = sceneView.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY);
    Geometry geometry = viewpoint.getTargetGeometry();
    return JSONObject.parseObject(GeometryEngine.project(geometry,SpatialReference.create(4326)).toJson());
  }

  /**
   * Returns the current center point projected to WGS84 as JSON.
   */
  @JSMethod(uiThread = false)
  public JSONObject getCenter() {
    Viewpoint viewpoint = sceneView.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE);
    Geometry geometry = viewpoint.getTargetGeometry();
    return JSONObject.parseObject(GeometryEngine.project(geometry,SpatialReference.create(4326)).toJson());
  }

  /**
   * Loads a mobile map package from a path under sBaseFsAppsPath and reports success to the
   * callback.
   */
  @JSMethod
  public void addMMpk(String path, UniJSCallback uniJSCallback) {
    String filePath = BaseInfo.sBaseFsAppsPath + path;
    final MobileMapPackage mapPackage = new MobileMapPackage(filePath);
    mapPackage.loadAsync();
    mapPackage.addDoneLoadingListener(new Runnable() {
      @Override
      public void run() {
        LoadStatus status = mapPackage.getLoadStatus();
        JSONObject data = new JSONObject();
        data.put("success", false);
        if (status == LoadStatus.LOADED) {
          // Only the basemap of the package's first map is used, and it replaces the scene's
          // basemap, so the package's other layers are not shown.
          Basemap newBasemap = mapPackage.getMaps().get(0).getBasemap();
          sceneView.getScene().setBasemap(newBasemap);
          data.put("success", true);
        }
        uniJSCallback.invoke(data);
      }
    });
  }
}
