/*
 * Exercises the ArcMap component's layer, query, offline-file and location calls end to end
 * through a scripted Page, against a local HTTP server that plays an ArcGIS map service, a feature
 * service with a query endpoint, and a file host. Each test creates the component as ref 'map',
 * sends calls as {call,args} steps, then reads the callback and event lines the Page records,
 * waiting for the asynchronous ones. Assertions inspect both those JSON lines and the MapView's
 * own basemap and operational layer lists. FILES is static and shared, so downloads are keyed by a
 * per-run prefix.
 */
package com.hj.arcgisComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.sun.net.httpserver.HttpServer;
import com.xwdz.download.core.DownloadEntry;
import com.xwdz.download.core.QuietDownloader;

import io.dcloud.start.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ArcMapLayersTest {
    /**
     * Relaxed JSON with unquoted keys, served as the map service description: two sublayers, ids 3
     * and 7, the second hidden by default, which the sublayer reports below check as
     * "roads,rivers", "3,7" and "true,false".
     */
    static final String MAP_JSON = "{spatialReference:{wkid:3857},layers:[{id:3,name:'roads'},{id:7,name:'rivers',defaultVisibility:false}]}";
    /**
     * Bodies served under /f/<name>; concurrent because the server's handler threads read it while
     * tests write it.
     */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    HttpServer srv;
    String url;
    Page page;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test on an ephemeral port, so url changes from test to test.
        srv = serve();
        url = "http://127.0.0.1:" + srv.getAddress().getPort();
        page = Page.start();
        // Every test relies on this component existing under ref 'map'; view() and ops() look it
        // up by that ref.
        page.step("{create:'ArcMap',ref:'map'}");
    }

    @After
    public void tearDown() {
        srv.stop(0);
    }

    /** /MapServer: a map service; /FeatureServer/0: a table whose query answers the wells within the envelope's x range; /f/name: FILES. */
    static HttpServer serve() throws Exception {
        // Port 0 lets the OS pick a free port; the real one is read back in setUp.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
            // A null body means an unknown path or a missing file name and becomes a 404, which
            // the tests use as their failing URL via /nothing.
            byte[] b = p.equals("/MapServer") ? MAP_JSON.getBytes() : p.equals("/FeatureServer/0") ? "{name:'wells'}".getBytes()
                    : p.equals("/FeatureServer/0/query") ? query(q) : p.startsWith("/f/") ? FILES.get(p.substring(3)) : null;
            // Length -1 sends headers with no body at all, which the JDK server requires for an
            // empty 404.
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
            ex.close();
        });
        s.start();
        return s;
    }

    static byte[] query(String q) {
        JSONObject g = null;
        // Only the geometry parameter is read; it arrives URL-encoded and is decoded before JSON
        // parsing.
        for (String kv : q.split("&")) {
            if (kv.startsWith("geometry=")) g = JSON.parseObject(URLDecoder.decode(kv.substring(9), StandardCharsets.UTF_8));
        }
        JSONArray out = new JSONArray();
        // Three fixed features at x = i*i*10, that is 10, 40 and 90; an envelope with xmin 0 and
        // xmax 50 keeps ids 1 and 2 and drops 90.
        for (int i = 1; i <= 3; i++) {
            double x = i * i * 10;
            if (x >= g.getDoubleValue("xmin") && x <= g.getDoubleValue("xmax")) out.add(JSON.parse("{attributes:{id:" + i + ",x:" + x + "}}"));
        }
        return new JSONObject().fluentPut("features", out).toJSONString().getBytes();
    }

    static void step(Page page, String call, Object... args) throws Exception {
        // Wraps the arguments as {call, args} so a call name like map.addTileLayer and any mix of
        // strings, booleans and JSON go through one Page step.
        page.step(new JSONObject().fluentPut("call", call).fluentPut("args", args));
    }

    static void until(Page page, BooleanSupplier done) {
        // Polls up to 250 times at 20 ms, about 5 s, and returns silently on timeout; callers
        // assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) page.waitFor(20);
    }

    /** The n-th line with that prefix as json, waiting up to 5 s for it. */
    static JSONObject got(Page page, String prefix, int n) {
        until(page, () -> page.lines(prefix + " ").size() >= n);
        List<String> l = page.lines(prefix + " ");
        // The message lists all recorded lines so a timeout shows what did arrive instead.
        assertTrue(prefix + " x" + n + " in " + page.lines, l.size() >= n);
        // Skips the prefix plus its trailing space and parses the rest, so n is 1-based over lines
        // in arrival order.
        return JSON.parseObject(l.get(n - 1).substring(prefix.length() + 1));
    }

    static String pluck(JSONArray a, String key) {
        // Joins one field per element with commas; a missing key prints as "null", which makes
        // absent fields visible in the expected string.
        return a.stream().map(o -> String.valueOf(((JSONObject) o).get(key))).collect(Collectors.joining(","));
    }

    MapView view() {
        return (MapView) page.instance.getComponent("map").getHostView();
    }

    List<Layer> ops() {
        return view().getMap().getOperationalLayers();
    }

    @Test
    public void addTileLayerReportsSublayersOrFail() throws Exception {
        step(page, "map.addTileLayer", url + "/MapServer");
        JSONObject r = got(page, "callback map.addTileLayer", 1);
        assertEquals("success", r.getString("status"));
        JSONArray d = r.getJSONArray("data");
        assertEquals("roads,rivers", pluck(d, "name"));
        assertEquals("3,7", pluck(d, "id"));
        assertEquals("true,false", pluck(d, "visable"));
        assertEquals("0,1", pluck(d, "index"));
        step(page, "map.addTileLayer", url + "/nothing");
        // A failed load reports exactly status fail and no data; the failing layer is still
        // expected to sit in the operational layers, hence two.
        assertEquals("{\"status\":\"fail\"}", got(page, "callback map.addTileLayer", 2).toJSONString());
        assertEquals(2, ops().size());
    }

    @Test
    public void addArcImageLayerOncePerUrl() throws Exception {
        step(page, "map.addArcImageLayer", url + "/MapServer");
        // The duplicate URL must add neither a layer nor a callback: one layer, and only two
        // callback lines once the /nothing call has also answered.
        step(page, "map.addArcImageLayer", url + "/MapServer");
        assertEquals("roads,rivers", pluck(got(page, "callback map.addArcImageLayer", 1).getJSONArray("data"), "name"));
        assertEquals(1, ops().size());
        assertEquals(url + "/MapServer", ops().get(0).getName());
        step(page, "map.addArcImageLayer", url + "/nothing");
        assertEquals("fail", got(page, "callback map.addArcImageLayer", 2).getString("status"));
        assertEquals(2, page.lines("callback map.addArcImageLayer").size());
    }

    @Test
    public void layerVisibilityByIndexSublayerAndName() throws Exception {
        step(page, "map.addArcImageLayer", url + "/MapServer");
        got(page, "callback map.addArcImageLayer", 1);
        ArcGISMapImageLayer l = (ArcGISMapImageLayer) ops().get(0);
        step(page, "map.setLayerVisiable", JSON.parse("{layer:0,visiable:false}"));
        assertFalse(l.isVisible());
        // Showing sublayer 1 must leave the parent layer hidden from the previous step.
        step(page, "map.setLayerVisiable", JSON.parse("{layer:0,subLayer:1,visiable:true}"));
        assertTrue(l.getSublayers().get(1).isVisible());
        assertFalse(l.isVisible());
        // The partial name url + "/Map" is expected to match the layer named url + "/MapServer"
        // and make it visible.
        step(page, "map.setLayerVisiableByName", url + "/Map", true);
        assertTrue(got(page, "callback map.setLayerVisiableByName", 1).getBoolean("ret"));
        assertTrue(l.isVisible());
        step(page, "map.setLayerVisiableByName", "http://elsewhere", false);
        assertFalse(got(page, "callback map.setLayerVisiableByName", 2).getBoolean("ret"));
        assertTrue(l.isVisible());
    }

    @Test
    public void addFeatureLayerReportsLoad() throws Exception {
        // The boolean argument differs between the two calls; the test then expects a renderer
        // only on the first layer and none on the second.
        step(page, "map.addFeatureLayer", url + "/FeatureServer/0", false);
        assertTrue(got(page, "callback map.addFeatureLayer", 1).getBoolean("success"));
        step(page, "map.addFeatureLayer", url + "/nothing", true);
        assertFalse(got(page, "callback map.addFeatureLayer", 2).getBoolean("success"));
        assertEquals(url + "/FeatureServer/0", ops().get(0).getName());
        assertTrue(((FeatureLayer) ops().get(0)).getRenderer() != null);
        assertNull(((FeatureLayer) ops().get(1)).getRenderer());
    }

    @Test
    public void queryFeatureTableWithGeoAnswersFeaturesInGeometry() throws Exception {
        String geo = "{xmin:0,ymin:0,xmax:50,ymax:50,spatialReference:{wkid:3857}}";
        step(page, "map.queryFeatureTableWithGeo", new JSONObject().fluentPut("url", url + "/FeatureServer/0").fluentPut("geo", geo));
        JSONObject r = got(page, "callback map.queryFeatureTableWithGeo", 1);
        assertTrue(r.getBoolean("success"));
        // The envelope spans x 0 to 50, so the server's query answers ids 1 and 2 and not the
        // feature at x 90.
        assertEquals("1,2", pluck(r.getJSONArray("data"), "id"));
        step(page, "map.queryFeatureTableWithGeo", new JSONObject().fluentPut("url", url + "/nothing").fluentPut("geo", geo));
        r = got(page, "callback map.queryFeatureTableWithGeo", 2);
        assertFalse(r.getBoolean("success"));
        // The failure message is expected to carry the HTTP status of the 404 answer.
        assertTrue(r.getString("msg").contains("404"));
    }

    static File gdb(File f) {
        // Builds a real SQLite file with two tables; the tests expect one operational layer per
        // table, named wells and roads.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("create table wells(id integer)");
        db.execSQL("create table roads(id integer)");
        db.close();
        return f;
    }

    List<Layer> base() {
        return view().getMap().getBasemap().getBaseLayers();
    }

    static String states(List<Layer> ls) {
        // Strips everything up to the last slash, so a file path becomes its file name; a layer
        // with an empty name prints as a leading colon.
        return ls.stream().map(l -> l.getName().replaceAll(".*/", "") + ":" + l.getLoadStatus() + ":" + l.isVisible()).collect(Collectors.joining(","));
    }

    @Test
    public void localLayersLoadFromFilesAndFailWithout() throws Exception {
        String d = page.activity.getFilesDir().getPath();
        // One-byte files are enough for the local layers to report LOADED.
        for (String n : new String[]{"a.vtpk", "a.tpk", "a.mmpk"}) Files.write(new File(d, n).toPath(), new byte[]{1});
        gdb(new File(d, "a.geodatabase"));
        step(page, "map.addWebTileLayer", "http://{subDomain}.x/{level}/{row}/{col}.png");
        step(page, "map.addVectorTiledLayer", d + "/a.vtpk");
        step(page, "map.addVectorTiledLayer", d + "/no.vtpk");
        step(page, "map.addTpkLayer", d + "/a.tpk");
        step(page, "map.addTpkLayer", d + "/no.tpk");
        step(page, "map.addMobliePackage", d + "/a.mmpk");
        // The path here is relative, beginning with a slash, and the resulting layer is expected
        // as a.vtpk among the operational layers.
        step(page, "map.addVectorTileCache", JSON.parse("{path:'/a.vtpk'}"));
        step(page, "map.addVectorTileCache", JSON.parse("{path:'/no.vtpk'}"));
        assertEquals("{\"success\":true,\"wkid\":3857}", got(page, "callback map.addVectorTileCache", 1).toJSONString());
        assertFalse(got(page, "callback map.addVectorTileCache", 2).getBoolean("success"));
        step(page, "map.addGeoDatabase", d + "/a.geodatabase");
        step(page, "map.addGeoDatabase", d + "/no.geodatabase");
        // Two vector tile cache layers plus two geodatabase tables make four operational layers;
        // waiting on that count covers the slower geodatabase load.
        until(page, () -> ops().size() == 4);
        // 29 is the length of "callback map.addWebTileLayer " including its space; the web tile
        // layer is expected to report LOADING and then LOADED.
        assertEquals("LOADING,LOADED", page.lines("callback map.addWebTileLayer").stream().map(x -> JSON.parseObject(x.substring(29)).getString("status")).collect(Collectors.joining(",")));
        assertEquals(2, page.lines("callback map.addVectorTiledLayer").size());
        // Files that do not exist are still added as base layers, in call order, and show
        // FAILED_TO_LOAD; the mobile package adds to neither list.
        assertEquals(":LOADED:true,a.vtpk:LOADED:true,no.vtpk:FAILED_TO_LOAD:true,a.tpk:LOADED:true,no.tpk:FAILED_TO_LOAD:true", states(base()));
        assertEquals("a.vtpk:LOADED:true,no.vtpk:FAILED_TO_LOAD:true,wells:LOADED:false,roads:LOADED:false", states(ops()));
        assertEquals("[]", page.lines("error").toString());
    }

    @Test
    public void offlineMapsFromDownloads() throws Exception {
        // The nanoTime prefix keeps this run's download ids apart from entries the downloader
        // already holds.
        String t = "o" + System.nanoTime(), d = page.activity.getFilesDir().getPath();
        // The geodatabase needs real SQLite bytes; putIfAbsent below then keeps them and gives
        // every other name two dummy bytes.
        FILES.put(t + ".geodatabase", Files.readAllBytes(gdb(new File(d, "g.geodatabase")).toPath()));
        // The listener is registered before any download so completion is tracked.
        page.step("{call:'downmanager.addTaskListener'}");
        for (String n : new String[]{".vtpk", ".tpk", ".mmpk", ".geodatabase", "x.tpk"}) {
            FILES.putIfAbsent(t + n, new byte[]{1, 2});
            step(page, "downmanager.download", url + "/f/" + t + n, t + n);
        }
        until(page, () -> QuietDownloader.queryAll().stream().noneMatch(e -> e.id.startsWith(t) && e.status != DownloadEntry.Status.COMPLETED));
        // Deleting a completed download leaves its record but not its file, which addOfflineMap
        // must report as lost.
        assertTrue(new File(QuietDownloader.queryById(t + "x.tpk").filePath).delete());
        for (String n : new String[]{".vtpk", ".tpk", ".mmpk", ".geodatabase", "x.tpk"}) step(page, "map.addOfflineMap", t + n);
        until(page, () -> ops().size() == 2);
        assertEquals(t + ".vtpk:LOADED:true," + t + ".tpk:LOADED:true", states(base()));
        assertEquals("wells:LOADED:false,roads:LOADED:false", states(ops()));
        // The second addOfflineMap callback is expected to be this failure, with this exact
        // message text.
        assertEquals("{\"success\":false,\"message\":\"下载的地图文件丢失,请重新下载\"}", got(page, "callback map.addOfflineMap", 2).toJSONString());
        assertEquals("[]", page.lines("error").toString());
    }

    void fix(double lat, double lon) throws Exception {
        // Injects one location fix through the Page; with permission granted and location started,
        // each fix yields one callback and one locationChange event.
        page.step("{location:{lat:" + lat + ",lon:" + lon + "}}");
    }

    @Test
    public void locationWithPermissionReportsEveryFixUntilStopped() throws Exception {
        shadowOf(page.activity.getApplication()).grantPermissions(PERMS);
        step(page, "map.startLocation");
        fix(30.5, 114.3);
        fix(30.6, 114.4);
        // Fixes report x as longitude and y as latitude, in wkid 4326.
        assertEquals(114.4, got(page, "callback map.startLocation", 2).getDoubleValue("x"), 1e-9);
        JSONObject e = got(page, "event map locationChange", 2);
        assertEquals(30.6, e.getDoubleValue("y"), 1e-9);
        assertEquals(4326, e.getIntValue("wkid"));
        step(page, "map.stopLocation");
        // A fix after stopLocation must add no further events or callbacks.
        fix(30.7, 114.5);
        assertEquals(2, page.lines("event map locationChange").size());
        assertEquals(2, page.lines("callback map.startLocation").size());
    }

    static final String[] PERMS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    @Test
    public void locationAfterGrant() throws Exception {
        step(page, "map.startLocation");
        // Answers the permission request the first start raised; location starts once it is
        // granted.
        page.step("{grant:true}");
        fix(30.5, 114.3);
        fix(30.6, 114.4);
        assertEquals(30.6, got(page, "callback map.startLocation", 2).getDoubleValue("y"), 1e-9);
        assertEquals(2, page.lines("callback map.startLocation").size());
        assertEquals(2, page.lines("event map locationChange").size());
    }

    @Test
    public void locationFromSettingsWhenDeniedForGood() throws Exception {
        // A rationale-visible denial shows no dialog; with the rationale then turned off, a second
        // denial counts as final and the dialog appears.
        for (String p : PERMS) shadowOf(page.activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        step(page, "map.startLocation");
        page.step("{grant:false}");
        assertNull(ShadowDialog.getLatestDialog());
        for (String p : PERMS) shadowOf(page.activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        step(page, "map.startLocation");
        page.step("{grant:false}");
        page.step("{click:'OK'}");
        // Clicking OK is expected to open the app's settings page.
        assertTrue(page.lines("started ").stream().anyMatch(l -> l.contains("APPLICATION_DETAILS_SETTINGS")));
        shadowOf(page.activity.getApplication()).grantPermissions(PERMS);
        // Resuming after the grant in settings is what starts location; one fix then yields
        // exactly one event and one callback.
        page.step("{activity:'resume'}");
        fix(30.5, 114.3);
        assertEquals(114.3, got(page, "event map locationChange", 1).getDoubleValue("x"), 1e-9);
        assertEquals(30.5, got(page, "callback map.startLocation", 1).getDoubleValue("y"), 1e-9);
        assertEquals(1, page.lines("event map locationChange").size());
    }
}
