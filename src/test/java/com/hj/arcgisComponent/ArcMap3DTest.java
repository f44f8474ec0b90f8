/*
 * Robolectric tests that drive the ArcMap3D component, and in one test an ArcMap beside it,
 * through Page.step commands. They then check both the SceneView's own state and the lines the
 * page logs, read back through page.lines and the ArcMapLayersTest helpers. Each test starts a
 * fresh page and a local HTTP server from ArcMapLayersTest.serve, which answers the MapServer and
 * FeatureServer paths used for service layers, and stops the server afterwards. Small helpers read
 * the view's centre, scale, base layers, graphics and colours so that assertions compare plain
 * strings and numbers.
 */
package com.hj.arcgisComponent;

import static com.hj.arcgisComponent.ArcMapLayersTest.got;
import static com.hj.arcgisComponent.ArcMapLayersTest.pluck;
import static com.hj.arcgisComponent.ArcMapLayersTest.step;
import static com.hj.arcgisComponent.ArcMapLayersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.GeoView;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.SceneView;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.start.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ArcMap3DTest {
    HttpServer srv;
    String url;
    Page page;

    @Before
    public void setUp() throws Exception {
        srv = ArcMapLayersTest.serve();
        // Service urls in the tests are built from this base, which carries the port the server
        // picked.
        url = "http://127.0.0.1:" + srv.getAddress().getPort();
        page = Page.start();
    }

    @After
    public void tearDown() {
        srv.stop(0);
    }

    /**
     * Sends a create command and returns the component's host view. A null baseMap leaves out
     * props; otherwise create("a", "{type:'vtpk',url:'a.vtpk'}") sends
     * {create:'ArcMap3D',ref:'a',props:{baseMap:{type:'vtpk',url:'a.vtpk'}}}.
     */
    SceneView create(String ref, String baseMap) throws Exception {
        page.step("{create:'ArcMap3D',ref:'" + ref + "'" + (baseMap == null ? "" : ",props:{baseMap:" + baseMap + "}") + "}");
        return (SceneView) page.instance.getComponent(ref).getHostView();
    }

    /**
     * Centre and scale both come from the CENTER_AND_SCALE viewpoint, so they reflect the camera
     * at the moment of the call.
     */
    static Point center(SceneView v) {
        return (Point) v.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
    }

    static double scale(SceneView v) {
        return v.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetScale();
    }

    /**
     * Formats the scene's base layers with ArcMapLayersTest.states; the assertions show each layer
     * as name, load status and a flag, joined by commas.
     */
    static String base(SceneView v) {
        return ArcMapLayersTest.states(v.getScene().getBasemap().getBaseLayers());
    }

    @Test
    public void startsAtCameraAndReportsTouchAndViewpoint() throws Exception {
        // With no baseMap the scene opens at 108.371836, 22.705969.
        SceneView v = create("s", null);
        got(page, "event s load", 1);
        assertEquals(108.371836, center(v).getX(), 1e-9);
        assertEquals(22.705969, center(v).getY(), 1e-9);
        // width * 0.0254 / 96 is the view width in metres at 96 dpi, so the expected scale is
        // 15626 divided by that. A 320-pixel view gives 15626 / 0.0846667, about 184559.
        assertEquals(7813 * 2 / (v.getWidth() * 0.0254 / 96), scale(v), 1e-6);
        page.step("{tap:'s',x:" + v.getWidth() / 2 + ",y:" + v.getHeight() / 2 + "}");
        // One tap is expected to log two touch events.
        assertEquals(2, page.lines("event s touch").size());
        // The singleTap detail holds the map point under the tapped pixel, and under screen the
        // pixel itself.
        JSONObject tap = got(page, "event s singleTap", 1).getJSONObject("detail");
        assertEquals(108.371836, tap.getDoubleValue("x"), 1e-6);
        assertEquals(22.705969, tap.getDoubleValue("y"), 1e-6);
        assertEquals(v.getWidth() / 2, tap.getJSONObject("screen").getIntValue("x"));
        step(page, "s.setCenter", JSON.parse("{x:110,y:25,wkid:4326}"));
        // Passing the current count of viewpointChange lines reads the latest one, which is the
        // change made by setCenter.
        JSONObject vp = got(page, "event s viewpointChange", page.lines("event s viewpointChange").size()).getJSONObject("detail");
        // The detail holds two corner points whose x values average to the new centre x of 110,
        // and point lies north of the centre latitude 25.
        assertEquals(110, (vp.getJSONObject("point").getDoubleValue("x") + vp.getJSONObject("point1").getDoubleValue("x")) / 2, 1e-9);
        assertTrue(vp.getJSONObject("point").getDoubleValue("y") > 25);
        step(page, "s.setScale", 1e9);
        // After zooming out to 1e9 this corner tap is expected to log no singleTap, so the count
        // stays at the one from the centre tap.
        page.step("{tap:'s',x:1,y:1}");
        assertEquals(1, page.lines("event s singleTap").size());
    }

    @Test
    public void baseMethodsReachTheViewOfBothMaps() throws Exception {
        create("s", null);
        // A 2D ArcMap is created beside the scene so that the same base methods are also checked
        // on a MapView.
        page.step("{create:'ArcMap',ref:'m',props:{baseMap:{url:'tianditu',scale:50000,center:{x:114.3,y:30.5,wkid:4326}}}}");
        got(page, "event m load", 1);
        step(page, "s.setCenter", JSON.parse("{x:114.3,y:30.5,wkid:4326}"));
        step(page, "s.getWkid");
        // getWkid answers with a return line, not a callback.
        assertEquals(1, page.lines("return s.getWkid 4326").size());
        for (String r : new String[]{"s", "m"}) {
            step(page, r + ".addMarkSymbol", JSON.parse("{x:114.3,y:30.5,wkid:4326,color:'00FF00',item:{name:'one'}}"));
            step(page, r + ".addSymbolList", JSON.parse("[{longitude:114.3,latitude:30.5,wkid:4326,color:'0000FF',name:'two'}]"));
            GeoView v = (GeoView) page.instance.getComponent(r).getHostView();
            // addMarkSymbol draws into overlay 0 and addSymbolList into overlay 1. Hex 00FF00
            // becomes the RGBA list [0, 255, 0, 255] and 0000FF becomes [0, 0, 255, 255].
            assertEquals("[0, 255, 0, 255][0, 0, 255, 255]", color(v, 0) + color(v, 1));
            step(page, r + ".queryFutureWithScreenPoint", new JSONObject().fluentPut("x", v.getWidth() / 2).fluentPut("y", v.getHeight() / 2));
            // Both graphics sit under the view centre, so the screen query returns the marker's
            // item and then the list entry.
            assertEquals("one,two", pluck(got(page, "callback " + r + ".queryFutureWithScreenPoint", 1).getJSONArray("data"), "name"));
        }
        assertTrue(page.lines("error").isEmpty());
    }

    /**
     * Two TianDiTu layer names, used wherever a baseMap lists urls.
     */
    static final String TDT = "'TIANDITU_VECTOR_2000','TIANDITU_VECTOR_ANNOTATION_CHINESE_2000'";

    @Test
    public void baseMapKindsThenScaleAndCenter() throws Exception {
        // A vtpk url is looked up in the maps folder under the cache path, and a one-byte file
        // there is expected to load.
        File maps = new File(BaseInfo.sCacheFsAppsPath, "maps");
        maps.mkdirs();
        Files.write(new File(maps, "a.vtpk").toPath(), new byte[]{1});
        SceneView a = create("a", "{type:'vtpk',url:'a.vtpk'}");
        // b also names a file that does not exist: that layer fails to load, while the first one
        // still loads.
        SceneView b = create("b", "{type:'vtpk',urls:['a.vtpk','no.vtpk']}");
        SceneView c = create("c", "{url:'tianditu',scale:50000,center:{x:114.3,y:30.5,wkid:4326}}");
        SceneView d = create("d", "{url:'" + url + "/MapServer'}");
        SceneView e = create("e", "{urls:[" + TDT + ",'" + url + "/MapServer']}");
        SceneView f = create("f", "{urls:['TIANDITU_IMAGE_2000']}");
        for (String r : "a,b,c,d,e,f".split(",")) got(page, "event " + r + " baseLayerLoad", 1);
        assertEquals("a.vtpk:LOADED:true", base(a));
        assertEquals("a.vtpk:LOADED:true,no.vtpk:FAILED_TO_LOAD:true", base(b));
        // url 'tianditu' yields two base layers with empty names, and the centre and scale given
        // in the baseMap are applied.
        assertEquals(":LOADED:true,:LOADED:true", base(c));
        assertEquals(114.3, center(c).getX(), 1e-9);
        assertEquals(30.5, center(c).getY(), 1e-9);
        assertEquals(50000, scale(c), 1e-6);
        // For a MapServer url, the baseLayerLoad detail lists the service's sublayers.
        assertEquals("roads,rivers", pluck(got(page, "event d baseLayerLoad", 1).getJSONObject("detail").getJSONArray("data"), "name"));
        // Waits until no base layer of e is still LOADING before comparing.
        until(page, () -> !base(e).contains("LOADING"));
        // Named TianDiTu layers keep their names; the MapServer layer loads, but its flag is
        // false.
        assertEquals("TIANDITU_VECTOR_2000:LOADED:true,TIANDITU_VECTOR_ANNOTATION_CHINESE_2000:LOADED:true,MapServer:LOADED:false", base(e));
        // A wkid 3857 centre is projected for the scene and its scale is applied. 12000000 /
        // 20037508.342789244 * 180 is about 107.80 degrees.
        step(page, "c.setCenter", JSON.parse("{x:12000000,y:3000000,wkid:3857,scale:20000}"));
        assertEquals(20000, scale(c), 1e-6);
        assertEquals(12e6 / 20037508.342789244 * 180, center(c).getX(), 1e-9);
        // Without scale, the last scale of 20000 stays; without wkid, x and y are taken as
        // degrees.
        step(page, "c.setCenter", JSON.parse("{x:110,y:20}"));
        assertEquals(20000, scale(c), 1e-6);
        assertEquals(110, center(c).getX(), 1e-9);
    }

    /**
     * Writes a blank 4 by 4 PNG into the activity's files dir for use by picture markers.
     */
    File png() throws Exception {
        File f = new File(page.activity.getFilesDir(), "p.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    /**
     * Reads the colour of the first graphic in the given overlay from its symbol JSON.
     */
    static String color(GeoView v, int overlay) {
        return v.getGraphicsOverlays().get(overlay).getGraphics().get(0).getSymbol().getUnknownJson().get("color").toString();
    }

    /**
     * For every graphic of overlay i, joins the attribute key, or the graphic's visibility when
     * key is null, with commas.
     */
    static String ov(SceneView v, int i, String key) {
        return v.getGraphicsOverlays().get(i).getGraphics().stream().map(g -> String.valueOf(key == null ? g.isVisible() : g.getAttributes().get(key))).collect(Collectors.joining(","));
    }

    String query(SceneView v) throws Exception {
        // n is one past the callbacks already logged, so got reads the answer to this query and
        // not an earlier one.
        int n = page.lines("callback s.queryFutureWithScreenPoint").size() + 1;
        step(page, "s.queryFutureWithScreenPoint", new JSONObject().fluentPut("x", v.getWidth() / 2).fluentPut("y", v.getHeight() / 2));
        return pluck(got(page, "callback s.queryFutureWithScreenPoint", n).getJSONArray("data"), "n");
    }

    @Test
    public void markersOverlaysAndScreenQuery() throws Exception {
        SceneView v = create("s", null);
        String at = "x:" + center(v).getX() + ",y:" + center(v).getY(), png = png().getPath();
        step(page, "s.clearMarkSymbol");
        // An empty picture path gives a simple marker; the png path gives a picture marker.
        step(page, "s.addMarkSymbol", JSON.parse("{" + at + ",item:{n:'a'}}"), "");
        step(page, "s.addMarkSymbol", JSON.parse("{" + at + ",item:{n:'p'}}"), png);
        step(page, "s.addPicMarkSymbol", JSON.parse("{" + at + ",url:'" + png + "',width:20,height:20,item:{n:'q'}}"));
        // Index -1 puts the list in a new overlay, reported as index 1. l2 at 0,0 is far from the
        // centre and never matches the centre query.
        step(page, "s.addSymbolList", JSON.parse("[{longitude:" + center(v).getX() + ",latitude:" + center(v).getY() + ",n:'l1'},{longitude:0,latitude:0,n:'l2'}]"), -1, "");
        assertEquals(1, got(page, "callback s.addSymbolList", 1).getIntValue("index"));
        assertEquals("a,p,q,l1", query(v));
        Graphic p = v.getGraphicsOverlays().get(0).getGraphics().get(1);
        // The picture marker made by addMarkSymbol is expected to be 30 wide, whatever the size of
        // the 4-pixel image.
        assertTrue(JSON.toJSONString(p.getSymbol().getUnknownJson()).contains("\"width\":30.0"));
        // Hiding overlay 1 drops l1 from the query. clearMarkSymbol then empties overlay 0 only,
        // so l1 returns once overlay 1 is shown again.
        step(page, "s.setOverLayerVisiable", 1, false);
        assertEquals("a,p,q", query(v));
        step(page, "s.clearMarkSymbol");
        step(page, "s.setOverLayerVisiable", 1, true);
        assertEquals("l1", query(v));
        // Giving index 1 replaces that overlay's graphics, so only l3 remains.
        step(page, "s.addSymbolList", JSON.parse("[{longitude:0,latitude:0,n:'l3'}]"), 1, "");
        assertEquals(1, got(page, "callback s.addSymbolList", 2).getIntValue("index"));
        assertEquals("l3", ov(v, 1, "n"));
        step(page, "s.clearGraphicsByOverlayIndex", 1);
        assertEquals("", ov(v, 1, "n"));
        // clearGraphicsOverlay removes the overlays themselves; the next addMarkSymbol builds
        // overlay 0 again.
        step(page, "s.clearGraphicsOverlay");
        assertEquals(0, v.getGraphicsOverlays().size());
        step(page, "s.addMarkSymbol", JSON.parse("{" + at + ",item:{n:'b'}}"), "");
        assertEquals("b", ov(v, 0, "n"));
        assertEquals("[]", page.lines("error").toString());
    }

    @Test
    public void showClusterGroupsPointsWithin150Px() throws Exception {
        SceneView v = create("s", null);
        // r is degrees per pixel, the visible extent width over the view width, so x + px * r lies
        // px pixels east of the centre.
        double x = center(v).getX(), y = center(v).getY(), r = ((Envelope) v.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY).getTargetGeometry().getExtent()).getWidth() / v.getWidth();
        JSONArray pts = new JSONArray();
        // Points at 0, 40 and 80 pixels lie within 150 px of each other; the one at 200 does not.
        for (int px : new int[]{0, 40, 80, 200}) pts.add(new JSONObject().fluentPut("longitude", x + px * r).fluentPut("latitude", y));
        step(page, "s.addSymbolList", pts, -1, "");
        step(page, "s.showCluster", "0");
        assertEquals("{\"success\":true,\"index\":1}", got(page, "callback s.showCluster", 1).toJSONString());
        assertEquals("3", ov(v, 1, "count"));
        // The cluster records its members' indexes; the test checks only this joined form.
        assertEquals("0|0,1|0,2|0", ov(v, 1, "indexs"));
        assertTrue(JSON.toJSONString(v.getGraphicsOverlays().get(1).getGraphics().get(0).getSymbol().getUnknownJson()).contains("\"text\":\"3\""));
        // Clustered points are hidden in overlay 0, while the lone point at 200 px stays visible.
        assertEquals("false,false,false,true", ov(v, 0, null));
        // Doubling the scale halves pixel distances, so the 200 px point comes to 100 px and
        // joins, giving count 4; halving the scale again restores 3.
        step(page, "s.setCenter", new JSONObject().fluentPut("x", x).fluentPut("y", y).fluentPut("scale", scale(v) * 2));
        assertEquals("4", ov(v, 1, "count"));
        step(page, "s.setCenter", new JSONObject().fluentPut("x", x).fluentPut("y", y).fluentPut("scale", scale(v) / 2));
        assertEquals("3", ov(v, 1, "count"));
    }

    @Test
    public void serviceLayersAndQuery() throws Exception {
        SceneView v = create("s", null);
        List<Layer> ops = v.getScene().getOperationalLayers();
        // The same MapServer is added twice; the first callback lists its sublayers.
        step(page, "s.addArcImageLayer", url + "/MapServer");
        step(page, "s.addArcImageLayer", url + "/MapServer");
        assertEquals("roads,rivers", pluck(got(page, "callback s.addArcImageLayer", 1).getJSONArray("data"), "name"));
        step(page, "s.addArcImageLayer", url + "/nothing");
        assertEquals("fail", got(page, "callback s.addArcImageLayer", 2).getString("status"));
        // A partial url finds a layer, and only the first match is hidden, as false,true shows. An
        // unknown name answers ret false.
        step(page, "s.setLayerVisiableByName", url + "/Map", false);
        assertTrue(got(page, "callback s.setLayerVisiableByName", 1).getBoolean("ret"));
        step(page, "s.setLayerVisiableByName", "zz", true);
        assertFalse(got(page, "callback s.setLayerVisiableByName", 2).getBoolean("ret"));
        // The failed /nothing layer is not among the operational layers, which hold just the two
        // MapServer copies.
        assertEquals("false,true", ops.stream().map(l -> "" + l.isVisible()).collect(Collectors.joining(",")));
        step(page, "s.addFeatureLayer", url + "/FeatureServer/0", false);
        assertTrue(got(page, "callback s.addFeatureLayer", 1).getBoolean("success"));
        step(page, "s.addFeatureLayer", url + "/nothing", true);
        assertFalse(got(page, "callback s.addFeatureLayer", 2).getBoolean("success"));
        String geo = "{xmin:20,ymin:0,xmax:100,ymax:50,spatialReference:{wkid:4326}}";
        // The envelope from 20,0 to 100,50 in wkid 4326 selects features 2 and 3 of the served
        // table; an unknown url fails.
        step(page, "s.queryFeatureTableWithGeo", new JSONObject().fluentPut("url", url + "/FeatureServer/0").fluentPut("geo", geo));
        assertEquals("2,3", pluck(got(page, "callback s.queryFeatureTableWithGeo", 1).getJSONArray("data"), "id"));
        step(page, "s.queryFeatureTableWithGeo", new JSONObject().fluentPut("url", url + "/nothing").fluentPut("geo", geo));
        assertFalse(got(page, "callback s.queryFeatureTableWithGeo", 2).getBoolean("success"));
    }

    /**
     * One digit per base layer: 1 for visible, 0 for hidden.
     */
    static String vis(SceneView v) {
        return v.getScene().getBasemap().getBaseLayers().stream().map(l -> l.isVisible() ? "1" : "0").collect(Collectors.joining());
    }

    @Test
    public void baseLayerSwitchingAndVectorTileCache() throws Exception {
        SceneView v = create("s", "{urls:[" + TDT + ",'" + url + "/MapServer']}");
        // A path starting with / is resolved against the parent of sBaseFsAppsPath, which is where
        // this file is written.
        Files.write(new File(new File(BaseInfo.sBaseFsAppsPath).getParent(), "a.vtpk").toPath(), new byte[]{1});
        step(page, "s.addVectorTileCache", JSON.parse("{path:'/a.vtpk'}"));
        assertEquals("{\"success\":true,\"wkid\":3857}", got(page, "callback s.addVectorTileCache", 1).toJSONString());
        step(page, "s.addVectorTileCache", JSON.parse("{path:'/no.vtpk'}"));
        assertFalse(got(page, "callback s.addVectorTileCache", 2).getBoolean("success"));
        // There are five base layers: the two TianDiTu ones, the hidden MapServer, and both vtpk
        // paths, the missing one included.
        assertEquals("11011", vis(v));
        // changeMap2 shows only the listed indexes: 2 gives 00100, and 0,3 gives 10010.
        step(page, "s.changeMap2", "2");
        assertEquals("00100", vis(v));
        step(page, "s.changeMap2", "0,3");
        assertEquals("10010", vis(v));
        // setBaseLayerVisable changes just the listed indexes, so 1,2 turns 10010 into 11110. Then
        // index 0, a.vtpk by url and the annotation layer by name are hidden, leaving 00100.
        step(page, "s.setBaseLayerVisable", "1,2", true);
        assertEquals("11110", vis(v));
        step(page, "s.setBaseLayerVisable", "0", false);
        step(page, "s.setBaseLayerVisableByUrl", "/a.vtpk", false);
        step(page, "s.setBaseLayerVisableByUrl", "TIANDITU_VECTOR_ANNOTATION_CHINESE_2000", false);
        assertEquals("00100", vis(v));
    }

    @Test
    public void viewQueriesAndMobileMapPackage() throws Exception {
        SceneView v = create("s", "{url:'tianditu'}");
        step(page, "s.project", JSON.parse("{x:90,y:0,spatialReference:{wkid:4326}}"), 3857);
        // Longitude 90 in Web Mercator is half of 20037508.342789244, about 10018754.17.
        assertEquals(20037508.342789244 / 2, got(page, "return s.project", 1).getDoubleValue("x"), 1e-6);
        step(page, "s.getCenter");
        // A tianditu baseMap without a centre keeps the start latitude of 22.705969.
        assertEquals(22.705969, got(page, "return s.getCenter", 1).getDoubleValue("y"), 1e-9);
        step(page, "s.getViewPoint");
        JSONArray ring = got(page, "return s.getViewPoint", 1).getJSONArray("rings").getJSONArray(0);
        Envelope e = (Envelope) v.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY).getTargetGeometry().getExtent();
        // The first ring vertex from getViewPoint is the top-left corner of the visible extent,
        // and getMapViewExtent gives the same minx and maxy.
        assertEquals(e.getXMin(), ring.getJSONArray(0).getDoubleValue(0), 1e-9);
        assertEquals(e.getYMax(), ring.getJSONArray(0).getDoubleValue(1), 1e-9);
        step(page, "s.getMapViewExtent");
        JSONObject x = got(page, "return s.getMapViewExtent", 1);
        assertEquals(e.getXMin(), x.getDoubleValue("minx"), 1e-9);
        assertEquals(e.getYMax(), x.getDoubleValue("maxy"), 1e-9);
        new File(BaseInfo.sBaseFsAppsPath).mkdirs();
        Files.write(new File(BaseInfo.sBaseFsAppsPath, "a.mmpk").toPath(), new byte[]{1});
        // addMMpk resolves the name under sBaseFsAppsPath. After it succeeds, the scene's base
        // layer list is empty.
        step(page, "s.addMMpk", "a.mmpk");
        assertTrue(got(page, "callback s.addMMpk", 1).getBoolean("success"));
        assertEquals("", base(v));
        step(page, "s.addMMpk", "no.mmpk");
        assertFalse(got(page, "callback s.addMMpk", 2).getBoolean("success"));
    }

    @Test
    public void activityLifecycleReachesSceneView() throws Exception {
        SceneView v = create("s", null);
        // pause and resume toggle the SceneView's activation. After destroy, setViewpoint leaves
        // the camera at the start position.
        page.step("{activity:'pause'}");
        assertFalse(v.isActivated());
        page.step("{activity:'resume'}");
        assertTrue(v.isActivated());
        page.step("{activity:'destroy'}");
        v.setViewpoint(new Viewpoint(new Point(0, 0, v.getSpatialReference()), 1000));
        assertEquals(108.371836, center(v).getX(), 1e-9);
    }
}
