/*
 * Exercises the ArcMap component's basemap setup, map events, view control, projection and
 * lifecycle, with a local HTTP server playing one tiled map service and a small file host. Each
 * test creates a component through map(), which applies a baseMap property and returns the
 * MapView, then drives it with Page steps and reads the latest callback, return or event line. RES
 * turns screen pixels into degrees at scale 50000, so tap and extent coordinates can be checked
 * exactly against a centre of 114.3, 30.5.
 */
package com.hj.arcgisComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.layers.WebTiledLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.BasemapStyle;
import com.esri.arcgisruntime.mapping.view.GeoView;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.hj.arcgisComponent.tianditu.TianDiTuLayer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.start.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ArcMapViewTest {
    /**
     * Degrees per screen pixel at scale 50000: a 96-dpi pixel is 0.0254/96 m on screen, times
     * 50000 on the ground, divided by the metres in one degree at the equator.
     */
    static final double RES = 50000 * 0.0254 / 96 / 111319.49079327357;
    static final String TDT = "{url:'tianditu',scale:50000,center:{x:114.3,y:30.5,wkid:4326}}";
    private HttpServer server;
    private String svc;
    private Page page;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The service advertises wkid 102100; the view is expected to report it as 3857.
        server.createContext("/t/MapServer", ex -> reply(ex, "{spatialReference:{wkid:102100},layers:[{id:0,name:'roads'},{id:3,name:'rivers',defaultVisibility:false}]}"));
        // Every /f/ path answers the 5-byte body "tiles", so two downloaded files total 10 bytes.
        server.createContext("/f/", ex -> reply(ex, "tiles"));
        server.start();
        svc = "http://127.0.0.1:" + server.getAddress().getPort() + "/t/MapServer";
        page = Page.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static void reply(HttpExchange ex, String body) throws IOException {
        byte[] b = body.getBytes();
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private MapView map(String ref, String baseMap) throws Exception {
        page.step("{create:'ArcMap',ref:'" + ref + "',props:{baseMap:" + baseMap + "}}");
        // Gives the basemap time to build before the caller inspects the view.
        page.waitFor(300);
        return (MapView) page.instance.getComponent(ref).getHostView();
    }

    private void until(BooleanSupplier done) {
        // Polls up to 100 times at 50 ms, about 5 s, then asserts so a timeout fails the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) page.waitFor(50);
        assertTrue(done.getAsBoolean());
    }

    private JSONObject last(String prefix) {
        List<String> l = page.lines(prefix + " ");
        // Returns null when no line carries the prefix, which lets until() wait for an event's
        // first arrival.
        return l.isEmpty() ? null : JSON.parseObject(l.get(l.size() - 1).substring(prefix.length() + 1));
    }

    private static String visible(MapView v) {
        StringBuilder s = new StringBuilder();
        // One digit per base layer in order, 1 for visible, so "101" means the first and third are
        // shown.
        for (Layer l : v.getMap().getBasemap().getBaseLayers()) s.append(l.isVisible() ? 1 : 0);
        return s.toString();
    }

    private void center(double x, double y) throws Exception {
        // getCenter answers synchronously in this step, so the last callback line is its answer.
        page.step("{call:'map.getCenter'}");
        JSONObject c = last("callback map.getCenter");
        assertEquals(x, c.getDoubleValue("x"), 1e-9);
        assertEquals(y, c.getDoubleValue("y"), 1e-9);
    }

    @Test
    public void loadTapAndViewpointEvents() throws Exception {
        MapView v = map("map", TDT);
        assertEquals(JSON.parse("{detail:{eventCode:'LOADED',status:1}}"), last("event map load"));
        page.step("{tap:'map',x:260,y:107}");
        assertEquals(1, page.lines("event map touchstart").size());
        assertEquals(1, page.lines("event map touchend").size());
        JSONObject tap = last("event map singleTap").getJSONObject("detail");
        // The tap is 100 pixels right of and 100 above the view centre, so at scale 50000 it lands
        // 100 * RES degrees from 114.3, 30.5 on each axis.
        assertEquals(114.3 + 100 * RES, tap.getDoubleValue("x"), 1e-9);
        assertEquals(30.5 + 100 * RES, tap.getDoubleValue("y"), 1e-9);
        assertEquals(4326, tap.getJSONObject("spatialReference").getIntValue("wkid"));
        assertEquals(JSON.parse("{x:260,y:107}"), tap.get("screen"));
        page.step("{call:'map.setScale',args:[100000]}");
        JSONObject vp = last("event map viewpointChange").getJSONObject("detail");
        // At scale 100000 each pixel covers 2 * RES, so the half-width of 160 pixels spans 320 *
        // RES; point is the upper right corner and point1 the lower left.
        assertEquals(114.3 + 320 * RES, vp.getJSONObject("point").getDoubleValue("x"), 1e-9);
        assertEquals(30.5 + v.getHeight() * RES, vp.getJSONObject("point").getDoubleValue("y"), 1e-9);
        assertEquals(114.3 - 320 * RES, vp.getJSONObject("point1").getDoubleValue("x"), 1e-9);
        assertEquals(30.5 - v.getHeight() * RES, vp.getJSONObject("point1").getDoubleValue("y"), 1e-9);
    }

    @Test
    public void baseMapTianDiTuWithScalesAndCenter() throws Exception {
        MapView v = map("map", "{url:'tianditu',maxScale:1000,minScale:5000000,scale:50000,center:{x:114.3,y:30.5,wkid:4326}}");
        List<Layer> layers = v.getMap().getBasemap().getBaseLayers();
        assertEquals(2, layers.size());
        // The tianditu basemap is built from two web tiled layers, a vector layer and its
        // annotation layer.
        assertTrue(((WebTiledLayer) layers.get(0)).getTemplateUri().contains("/vec_c/wmts"));
        assertTrue(((WebTiledLayer) layers.get(1)).getTemplateUri().contains("/cva_c/wmts"));
        assertEquals("{}", last("event map baseLayerLoad").toJSONString());
        assertEquals(4490, v.getSpatialReference().getWkid());
        assertEquals(1000, v.getMap().getMaxScale(), 0);
        assertEquals(5000000, v.getMap().getMinScale(), 0);
        assertEquals(50000, v.getMapScale(), 1e-6);
        center(114.3, 30.5);
        // The baseMap property changed after creation is expected to leave the base layers and the
        // scale as they were.
        page.instance.setProperty(page.instance.getComponent("map"), "baseMap", JSON.parseObject("{url:'" + svc + "',scale:9000}"));
        page.waitFor(200);
        assertEquals(2, layers.size());
        assertEquals(50000, v.getMapScale(), 1e-6);
    }

    @Test
    public void baseMapTiledServiceReportsSublayers() throws Exception {
        MapView v = map("map", "{url:'" + svc + "'}");
        until(() -> last("event map baseLayerLoad") != null);
        assertEquals(3857, v.getSpatialReference().getWkid());
        assertEquals(JSON.parse("{detail:{status:'success',data:[{name:'roads',id:0,visable:true,index:0},{name:'rivers',id:3,visable:false,index:1}]}}"),
                last("event map baseLayerLoad"));
        MapView bad = map("bad", "{url:'" + svc.replace("/t/", "/none/") + "'}");
        // /none/ has no handler and answers 404; the layer must fail to load and no baseLayerLoad
        // event may follow.
        until(() -> bad.getMap().getBasemap().getBaseLayers().get(0).getLoadStatus() == LoadStatus.FAILED_TO_LOAD);
        assertTrue(page.lines("event bad baseLayerLoad").isEmpty());
    }

    @Test
    public void baseMapUrlsStackLayers() throws Exception {
        MapView a = map("a", "{urls:['TIANDITU_IMAGE_2000','TIANDITU_IMAGE_ANNOTATION_CHINESE_2000','" + svc + "']}");
        // Only the first two listed layers are expected visible; the service after them is hidden.
        assertEquals("110", visible(a));
        assertTrue(((WebTiledLayer) a.getMap().getBasemap().getBaseLayers().get(1)).getTemplateUri().contains("/cia_c/"));
        assertEquals("{}", last("event a baseLayerLoad").toJSONString());
        MapView b = map("b", "{urls:['" + svc + "','TIANDITU_VECTOR_2000']}");
        until(() -> last("event b baseLayerLoad") != null);
        assertEquals("10", visible(b));
        page.step("{create:'ArcMap',ref:'c',props:{baseMap:{urls:['TIANDITU_NOPE']}}}");
        // An unknown basemap name makes creation fail with one recorded IllegalArgumentException.
        assertEquals(1, page.lines("error create.c java.lang.IllegalArgumentException").size());
        map("d", "{urls:['TIANDITU_VECTOR_2000']}");
        assertEquals("{}", last("event d baseLayerLoad").toJSONString());
    }

    @Test
    public void baseMapFromDownloads() throws Exception {
        String url = svc.replace("/t/MapServer", "/f/");
        page.step("{call:'downmanager.addTaskListener'}");
        for (String id : new String[]{"v8a.tpk", "v8b.tpk"}) {
            page.step("{call:'downmanager.download',args:['" + url + id + "','" + id + "']}");
        }
        File dir = new File(page.activity.getFilesDir(), "mapfiles");
        // Waiting on the combined length ensures both 5-byte downloads are fully written into
        // mapfiles.
        until(() -> new File(dir, "v8a.tpk").length() + new File(dir, "v8b.tpk").length() == 10);
        // The offline url is a file name resolved inside the download directory.
        MapView one = map("one", "{type:'offline',url:'v8a.tpk'}");
        List<Layer> layers = one.getMap().getBasemap().getBaseLayers();
        assertEquals(1, layers.size());
        assertTrue(layers.get(0).getName().endsWith(File.separator + "v8a.tpk"));
        assertEquals(LoadStatus.LOADED, layers.get(0).getLoadStatus());
        MapView two = map("two", "{type:'offline',urls:['v8a.tpk','v8b.tpk']}");
        layers = two.getMap().getBasemap().getBaseLayers();
        assertEquals(2, layers.size());
        assertTrue(layers.get(1).getName().endsWith("v8b.tpk") && layers.get(0).isVisible());
        assertEquals("{}", last("event two baseLayerLoad").toJSONString());
    }

    @Test
    public void viewControl() throws Exception {
        MapView v = map("map", TDT);
        // A centre without y must be ignored, leaving the centre at 114.3, 30.5.
        page.step("{call:'map.setCenter',args:[{x:1}]}");
        center(114.3, 30.5);
        page.step("{call:'map.setCenter',args:[{x:12723790.4,y:3569099.9,wkid:3857}]}");
        // A Web Mercator centre is expected back in degrees: x over the earth radius gives
        // longitude, and atan(sinh(y/R)) gives latitude.
        center(Math.toDegrees(12723790.4 / 6378137), Math.toDegrees(Math.atan(Math.sinh(3569099.9 / 6378137))));
        page.step("{call:'map.setCenter',args:[{x:114.3,y:30.5,scale:20000}]}");
        center(114.3, 30.5);
        page.step("{call:'map.setScale',args:[0]}");
        page.step("{call:'map.zoomin'}");
        // The expected 40000 after zoomin, then 20000 after zoomout, show the zoom steps doubling
        // and halving a scale of 20000.
        assertEquals(40000, v.getMapScale(), 1e-6);
        page.step("{call:'map.zoomout'}");
        page.step("{call:'map.getScale'}");
        assertEquals("20000.0", last("callback map.getScale").getString("scale"));
        page.step("{call:'map.setMaxScale',args:[0]}");
        page.step("{call:'map.setMinScale',args:[-1]}");
        // The test only expects the two limits to sum to zero after these calls.
        assertEquals(0, v.getMap().getMaxScale() + v.getMap().getMinScale(), 0);
        page.step("{call:'map.setMaxScale',args:[10000]}");
        page.step("{call:'map.setMinScale',args:[80000]}");
        page.step("{call:'map.setScale',args:[5000]}");
        // 5000 is more zoomed in than the 10000 limit, so the scale is expected to be clamped to
        // 10000.
        assertEquals(10000, v.getMapScale(), 1e-6);
        page.step("{call:'map.setScale',args:[50000]}");
        page.step("{call:'map.getViewPoint'}");
        JSONObject e = last("callback map.getViewPoint");
        // At scale 50000 the view's 160-pixel half-width spans 160 * RES degrees from the centre.
        assertEquals(114.3 - 160 * RES, e.getDoubleValue("xmin"), 1e-9);
        assertEquals(30.5 + v.getHeight() / 2.0 * RES, e.getDoubleValue("ymax"), 1e-9);
        assertEquals(4326, e.getJSONObject("spatialReference").getIntValue("wkid"));
        page.step("{call:'map.getMapViewExtent'}");
        JSONObject x = last("return map.getMapViewExtent");
        // getMapViewExtent names its fields maxx and miny but must match the viewpoint's xmax and
        // ymin.
        assertEquals(e.getDoubleValue("xmax"), x.getDoubleValue("maxx"), 1e-12);
        assertEquals(e.getDoubleValue("ymin"), x.getDoubleValue("miny"), 1e-12);
        page.step("{call:'map.getWkid'}");
        assertEquals(1, page.lines("return map.getWkid 4490").size());
        // The lat value is expected to become the centre x and lon the centre y.
        page.instance.setProperty(page.instance.getComponent("map"), "viewPointCenter", JSON.parseObject("{lat:114.25,lon:30.75,scale:30000}"));
        center(114.25, 30.75);
        assertEquals(30000, v.getMapScale(), 1e-6);
        page.instance.setProperty(page.instance.getComponent("map"), "type", "ARCGIS_STREETS");
        assertEquals(BasemapStyle.ARCGIS_STREETS, v.getMap().getBasemap().getStyle());
        assertEquals(2, v.getMap().getBasemap().getBaseLayers().size());
    }

    @Test
    public void projectBetween4326And3857() throws Exception {
        map("map", TDT);
        // Longitude 180 projects to the Web Mercator x bound of 20037508.34; latitude 45 to about
        // 5621521.49.
        page.step("{call:'map.project',args:[{x:180,y:45,spatialReference:{wkid:4326}},3857]}");
        JSONObject m = last("return map.project");
        assertEquals(20037508.342789244, m.getDoubleValue("x"), 1e-6);
        assertEquals(5621521.486192066, m.getDoubleValue("y"), 1e-6);
        assertEquals(3857, m.getJSONObject("spatialReference").getIntValue("wkid"));
        page.step("{call:'map.project',args:[{x:-20037508.342789244,y:-5621521.486192066,spatialReference:{wkid:102100}},4326]}");
        JSONObject g = last("return map.project");
        assertEquals(-180, g.getDoubleValue("x"), 1e-9);
        assertEquals(-45, g.getDoubleValue("y"), 1e-9);
        // Projecting into the same wkid is expected to return the envelope unchanged, with its
        // values as doubles.
        page.step("{call:'map.project',args:[{xmin:1,ymin:2,xmax:3,ymax:4,spatialReference:{wkid:4326}},4326]}");
        assertEquals(JSON.parse("{xmin:1.0,ymin:2.0,xmax:3.0,ymax:4.0,spatialReference:{wkid:4326}}"), last("return map.project"));
    }

    @Test
    public void changeMapAndBaseLayerVisibility() throws Exception {
        MapView v = map("map", "{urls:['TIANDITU_IMAGE_2000','TIANDITU_IMAGE_ANNOTATION_CHINESE_2000','TIANDITU_VECTOR_2000']}");
        // changeMap2 shows the listed indices and hides all others.
        page.step("{call:'map.changeMap2',args:['0,2']}");
        assertEquals("101", visible(v));
        page.step("{call:'map.changeMap2',args:['1']}");
        assertEquals("010", visible(v));
        page.step("{call:'map.setBaseLayerVisable',args:['0,2',true]}");
        // setBaseLayerVisable changes only the listed indices: 010 becomes 111, then 100.
        page.step("{call:'map.setBaseLayerVisable',args:['1,2',false]}");
        assertEquals("100", visible(v));
        page.step("{call:'map.setBaseLayerVisable',args:['0',false]}");
        page.step("{call:'map.setBaseLayerVisableByUrl',args:['TIANDITU_VECTOR_2000',true]}");
        assertEquals("001", visible(v));
        // changeMap replaces every base layer with a single one of the new kind.
        page.step("{call:'map.changeMap',args:[{url:'tianditu'}]}");
        List<Layer> layers = v.getMap().getBasemap().getBaseLayers();
        assertEquals(1, layers.size());
        assertTrue(layers.get(0) instanceof TianDiTuLayer);
        assertEquals(4490, v.getSpatialReference().getWkid());
        page.step("{call:'map.changeMap',args:[{url:'" + svc + "'}]}");
        Layer tiled = v.getMap().getBasemap().getBaseLayers().get(0);
        assertEquals(svc, ((ArcGISTiledLayer) tiled).getUri());
        until(() -> tiled.getLoadStatus() == LoadStatus.LOADED);
    }

    @Test
    public void activityPauseResumeDestroy() throws Exception {
        MapView v = map("map", TDT);
        // GeoView's private paused and disposed flags are read by reflection to check that the
        // activity lifecycle reaches the view.
        Field paused = GeoView.class.getDeclaredField("paused"), disposed = GeoView.class.getDeclaredField("disposed");
        paused.setAccessible(true);
        disposed.setAccessible(true);
        List<Boolean> seen = new ArrayList<>();
        page.step("{activity:'pause'}");
        seen.add(paused.getBoolean(v));
        page.step("{activity:'resume'}");
        seen.add(paused.getBoolean(v));
        page.step("{activity:'destroy'}");
        seen.add(disposed.getBoolean(v));
        assertEquals("[true, false, true]", seen.toString());
    }
}
