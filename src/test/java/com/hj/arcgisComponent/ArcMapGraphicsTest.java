/*
 * Robolectric tests for graphics on the 2D ArcMap: simple, picture and blinking markers, symbol
 * lists in extra overlays, screen queries, clustering, sketch modes and the callout. Setup creates
 * a map with the TianDiTu base from ArcMapViewTest, waits 300 ms and writes two small PNGs under
 * the boot app's www/static. lon, lat, at and item turn a screen pixel into a wkid 4326 point
 * through RES, with pixel 160,207 at 114.3,30.5, so tests can place graphics at known pixels and
 * then tap or query there. call sends a method call, and last parses the newest logged line with a
 * given prefix.
 */
package com.hj.arcgisComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.hj.arcgisComponent.layer.ClusterLayer;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.start.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArcMapGraphicsTest {
    static final double RES = ArcMapViewTest.RES;
    private Page page;
    private MapView v;
    private String www;

    @Before
    public void setUp() throws Exception {
        page = Page.start();
        page.step("{create:'ArcMap',ref:'map',props:{baseMap:" + ArcMapViewTest.TDT + "}}");
        page.waitFor(300);
        v = (MapView) page.instance.getComponent("map").getHostView();
        // local: paths in the tests resolve under this www folder, as the expected picture urls
        // show.
        www = BaseInfo.sCacheFsAppsPath + BaseInfo.sDefaultBootApp + "/www";
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(www + "/static/" + name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    static double lon(double sx) {
        // Pixel 160 is longitude 114.3, and each pixel to the right adds RES, so lon(100) is 114.3
        // - 60 * RES.
        return 114.3 + (sx - 160) * RES;
    }

    static double lat(double sy) {
        // Screen y grows downward, so latitude falls by RES for each pixel below 207.
        return 30.5 - (sy - 207) * RES;
    }

    /** The point (wkid 4326) shown at screen x,y. */
    static String at(double sx, double sy) {
        return "x:" + lon(sx) + ",y:" + lat(sy) + ",wkid:4326";
    }

    static String item(double sx, double sy, String more) {
        return "{longitude:" + lon(sx) + ",latitude:" + lat(sy) + ",wkid:4326," + more + "}";
    }

    private void call(String method, String args) throws Exception {
        page.step("{call:'map." + method + "',args:[" + args + "]}");
    }

    private JSONObject last(String prefix) {
        List<String> l = page.lines(prefix + " ");
        // Returns null when nothing was logged; otherwise parses the JSON that follows the prefix
        // and a space in the newest matching line.
        return l.isEmpty() ? null : JSON.parseObject(l.get(l.size() - 1).substring(prefix.length() + 1));
    }

    private List<Graphic> graphics(int overlay) {
        return v.getGraphicsOverlays().get(overlay).getGraphics();
    }

    private static Map<String, Object> symbol(Graphic g) {
        return g.getSymbol().getUnknownJson();
    }

    private static String pic(Graphic g) {
        Map<String, Object> s = symbol(g);
        // Formats a picture symbol as url widthxheight, such as /p.png 16.0x24.0.
        return s.get("url") + " " + s.get("width") + "x" + s.get("height");
    }

    private JSONObject query(int x, int y) throws Exception {
        call("queryFutureWithScreenPoint", "{x:" + x + ",y:" + y + "}");
        return last("callback map.queryFutureWithScreenPoint");
    }

    @Test
    public void simpleMarkers() throws Exception {
        // Colour FF00FF00 reads as alpha FF, red 00, green FF, blue 00, giving RGBA [0, 255, 0,
        // 255].
        call("addMarkSymbol", "{" + at(100, 100) + ",style:'SQUARE',color:'FF00FF00',size:12,item:{name:'a'}},''");
        // A local picture path that names no file yields a red simple marker instead, and a point
        // without wkid is placed in wkid 4490.
        call("addMarkSymbol", "{x:114.31,y:30.49},'local:/static/undefined'");
        List<Graphic> g = graphics(0);
        assertEquals(2, g.size());
        Map<String, Object> s = symbol(g.get(0));
        assertEquals("esriSMSSquare [0, 255, 0, 255] 12.0", s.get("style") + " " + s.get("color") + " " + s.get("size"));
        assertEquals("{name=a}", g.get(0).getAttributes().toString());
        assertEquals("[255, 0, 0, 255]", symbol(g.get(1)).get("color").toString());
        assertEquals(4490, g.get(1).getGeometry().getSpatialReference().getWkid());
        // An unknown style name ends in an IllegalArgumentException, reported as an error line.
        call("addMarkSymbol", "{x:1,y:2,style:'BOX'},''");
        assertEquals(1, page.lines("error map.addMarkSymbol java.lang.IllegalArgumentException").size());
    }

    @Test
    public void pictureAndBlinkingMarkers() throws Exception {
        // A marker with animate adds two graphics: the blinking picture from picPath at 40 by 40
        // with mtype animate, then the main picture at the given size with the item attributes.
        // Two calls therefore give four graphics.
        call("addMarkSymbol", "{" + at(200, 150) + ",size:{width:20,height:30},item:{id:1},animate:{picPath:'local:/static/b.png',delay:100}},'local:/static/a.png'");
        call("addMarkSymbol", "{" + at(60, 300) + ",item:{id:2},animate:{picPath:'local:/static/b.png',delay:600000}},'local:/static/a.png'");
        List<Graphic> g = graphics(0);
        assertEquals(4, g.size());
        assertEquals("animate", g.get(0).getAttributes().get("mtype"));
        assertEquals(www + "/static/b.png 40.0x40.0", pic(g.get(0)));
        assertEquals(www + "/static/a.png 20.0x30.0", pic(g.get(1)));
        assertEquals("{id=1}", g.get(1).getAttributes().toString());
        int flips = 0;
        boolean was = g.get(0).isVisible();
        // Forty 20 ms waits span 800 ms; with a 100 ms delay, the first animate graphic must
        // change visibility at least three times.
        for (int i = 0; i < 40; i++) {
            page.waitFor(20);
            if (g.get(0).isVisible() != was) {
                flips++;
                was = !was;
            }
        }
        assertTrue(flips >= 3);
        // With a 600000 ms delay, the second blinking graphic has not flipped yet.
        assertTrue(g.get(2).isVisible());
        // The query at 60,300 returns only the item {id:2}, with nothing from the animate graphic
        // at the same spot.
        assertEquals(JSON.parse("{data:[{id:2}],success:true}"), query(60, 300));
    }

    @Test
    public void picMarkAnimateSelectRemoveAndClear() throws Exception {
        call("addPicMarkSymbol", "{" + at(100, 100) + ",url:'/p.png',width:16,height:24,item:{k:'p'}}");
        // addMarkSymbolAnimate returns 0 and adds a simple marker followed by a 40 by 40 picture
        // marker.
        call("addMarkSymbolAnimate", "{" + at(120, 100) + ",item:{k:'q'}},'local:/static/a.png'");
        assertEquals(1, page.lines("return map.addMarkSymbolAnimate 0").size());
        // g is the overlay's own list, so later asserts see removals and clears without fetching
        // it again.
        List<Graphic> g = graphics(0);
        assertEquals(3, g.size());
        assertEquals("/p.png 16.0x24.0", pic(g.get(0)));
        assertEquals("esriSMS", symbol(g.get(1)).get("type"));
        assertEquals(www + "/static/a.png 40.0x40.0", pic(g.get(2)));
        g.get(0).setSelected(true);
        g.get(2).setSelected(true);
        // getSymbolSelect reports the selected graphics in overlay order, each with symbol, attr
        // and point, where point is itself a JSON string.
        call("getSymbolSelect", "");
        String sel = page.lines("return map.getSymbolSelect").get(0);
        JSONArray a = JSON.parseArray(sel.substring(sel.indexOf('[')));
        assertEquals(2, a.size());
        assertEquals("/p.png", a.getJSONObject(0).getJSONObject("symbol").getString("url"));
        assertEquals("{\"k\":\"q\"}", a.getJSONObject(1).getJSONObject("attr").toJSONString());
        assertEquals(lon(120), JSON.parseObject(a.getJSONObject(1).getString("point")).getDoubleValue("x"), 1e-12);
        // Removing index 1 drops the simple marker, which shifts the q picture to index 1.
        call("removeMarkSymbol", "1");
        assertEquals("{k=p}{k=q}", g.get(0).getAttributes() + "" + g.get(1).getAttributes());
        call("clearMarkSymbol", "");
        assertEquals(0, g.size());
        assertEquals(1, v.getGraphicsOverlays().size());
    }

    @Test
    public void overlaysAndSymbolLists() throws Exception {
        call("createOverLayer", "");
        // The entry without longitude is skipped. 'local' resolves picPath under www, and index -1
        // fills the overlay just created as index 1.
        call("addSymbolList", "[" + item(100, 100, "name:'s1',color:'0000FF',style:'DIAMOND'") + ",{latitude:30.5,name:'skip'},"
                + item(120, 100, "name:'p1',picPath:'/static/a.png',course:90") + "],-1,'local'");
        assertEquals("{\"index\":1}", last("callback map.addSymbolList").toJSONString());
        page.waitFor(50);
        List<Graphic> g = graphics(1);
        assertEquals(2, g.size());
        // 0000FF becomes blue [0, 0, 255, 255], and a list marker without a size gets 10.
        assertEquals("esriSMSDiamond [0, 0, 255, 255] 10.0 s1", symbol(g.get(0)).get("style") + " " + symbol(g.get(0)).get("color") + " " + symbol(g.get(0)).get("size") + " " + g.get(0).getAttributes().get("name"));
        Map<String, Object> s = symbol(g.get(1));
        // course 90 rotates the picture 90 degrees, aligned to the map, and the picture carries a
        // y offset of 20.
        assertEquals(www + "/static/a.png 40.0x40.0 MAP 90.0 20.0", pic(g.get(1)) + " " + s.get("angleAlignment") + " " + s.get("angle") + " " + s.get("yoffset"));
        assertEquals(lon(120), ((Number) g.get(1).getAttributes().get("longitude")).doubleValue(), 0);
        // A second list into index 1 replaces its graphics. a.png resolves against the given
        // folder, while none.png does not exist and is left out, so one graphic remains.
        call("addSymbolList", "[" + item(100, 100, "picPath:'a.png'") + "," + item(100, 100, "picPath:'none.png'") + "],1,'" + www + "/static/'");
        assertEquals(2, page.lines("callback map.addSymbolList {\"index\":1}").size());
        page.waitFor(50);
        assertEquals(1, graphics(1).size());
        assertEquals(www + "/static/a.png 40.0x40.0", pic(graphics(1).get(0)));
        call("setOverLayerVisiable", "1,false");
        assertFalse(v.getGraphicsOverlays().get(1).isVisible());
        // clearGraphicsByOverlayIndex empties an overlay but keeps it; clearGraphicsOverlay
        // removes every overlay.
        call("clearGraphicsByOverlayIndex", "1");
        assertEquals(0, graphics(1).size());
        assertEquals(2, v.getGraphicsOverlays().size());
        call("clearGraphicsOverlay", "");
        assertEquals(0, v.getGraphicsOverlays().size());
        // Overlay 0 is built again: two graphics come from the animate marker and one from the
        // plain marker.
        call("addMarkSymbolAnimate", "{x:1,y:2},'/a.png'");
        call("addMarkSymbol", "{x:1,y:2},''");
        assertEquals(3, graphics(0).size());
    }

    @Test
    public void queryFindsGraphicsWithinTolerance() throws Exception {
        // The marker 6 by 7 px away (about 9.2 px) from 100,100 is hit; the one 12 px away is not.
        call("addMarkSymbol", "{" + at(100, 100) + ",item:{n:1}},''");
        call("addMarkSymbol", "{" + at(106, 107) + ",item:{n:2}},''");
        call("addMarkSymbol", "{" + at(112, 100) + ",item:{n:3}},''");
        call("addSymbolList", "[" + item(96, 100, "n:4") + "],-1,'local'");
        // Results list overlay 0 before overlay 1, and the list entry returns its whole item,
        // coordinates included.
        assertEquals(JSON.parse("{data:[{n:1},{n:2}," + item(96, 100, "n:4") + "],success:true}"), query(100, 100));
        call("setOverLayerVisiable", "1,false");
        graphics(0).get(1).setVisible(false);
        assertEquals(JSON.parse("{data:[{n:1}],success:true}"), query(100, 100));
    }

    @Test
    public void clustersByTierExpandOnQueryAndRegroupOnScale() throws Exception {
        StringBuilder pts = new StringBuilder();
        // Each row gives a screen x, y and a point count. Points are laid out in rows of seven, 3
        // px apart, so point 8 sits 3 px right of and 3 px above the first.
        int[][] groups = {{30, 30, 2}, {290, 30, 12}, {30, 380, 21}, {290, 380, 1}};
        for (int[] gr : groups) {
            for (int i = 0; i < gr[2]; i++) {
                pts.append(pts.length() > 0 ? "," : "").append(item(gr[0] + i % 7 * 3, gr[1] - i / 7 * 3, "n:" + i));
            }
        }
        call("addSymbolList", "[" + pts + "],-1,'local'");
        call("showCluster", "'0'");
        assertEquals(JSON.parse("{index:1,success:true}"), last("callback map.showCluster"));
        List<Graphic> c = graphics(1);
        StringBuilder tiers = new StringBuilder();
        for (Graphic g : c) {
            List<Map<String, Object>> s = (List<Map<String, Object>>) symbol(g).get("symbols");
            tiers.append(g.getAttributes().get("count")).append(s.get(0).get("size")).append(s.get(0).get("color")).append(s.get(1).get("text")).append(";");
        }
        // Cluster symbols combine a marker and a text: count 2 gives a green marker of size 24, 12
        // a blue one of 30 and 21 a red one of 36. The single point forms no cluster and stays the
        // only visible graphic in overlay 0.
        assertEquals("224.0[0, 255, 0, 255]2;1230.0[0, 0, 255, 255]12;2136.0[255, 0, 0, 255]21;", tiers.toString());
        assertEquals("1", visibleCount(0));
        // Querying a cluster returns no data but replaces the cluster with its two points, leaving
        // three visible.
        assertEquals(JSON.parse("{data:[],success:true}"), query(30, 30));
        assertFalse(c.get(0).isVisible());
        assertEquals("3", visibleCount(0));
        // At scale 400000 all 36 points fall into one cluster, and none of them stays visible.
        call("setScale", "400000");
        assertEquals(1, c.size());
        assertEquals(36, c.get(0).getAttributes().get("count"));
        assertEquals("0", visibleCount(0));
        ClusterLayer layer = ((ArcMap) page.instance.getComponent("map")).clusterLayer;
        assertEquals(36, layer.getGraphicsByClusterID(0).size());
        // The new list lands in overlay 2; clustering that overlay shows all 36 points of overlay
        // 0 again.
        call("addSymbolList", "[" + item(30, 30, "n:'x'") + "],-1,'local'");
        call("showCluster", "'2'");
        assertEquals("36", visibleCount(0));
        call("showCluster", "'0'");
        // After removeGraphiclayer, a scale change adds no clusters to the layer.
        layer.removeGraphiclayer();
        call("setScale", "50000");
        assertEquals(0, layer.getLayer().getGraphics().size());
    }

    private String visibleCount(int overlay) {
        return "" + graphics(overlay).stream().filter(Graphic::isVisible).count();
    }

    @Test
    public void sketchModesAndStopEdit() throws Exception {
        call("pointMode", "");
        // In pointMode each tap reports its point in wkid 4326 through the pointMode callback and
        // logs no singleTap.
        page.step("{tap:'map',x:260,y:107}");
        page.step("{tap:'map',x:60,y:307}");
        assertEquals(2, page.lines("callback map.pointMode").size());
        JSONObject p = last("callback map.pointMode");
        assertEquals(lon(60), p.getDoubleValue("x"), 1e-9);
        assertEquals(lat(307), p.getDoubleValue("y"), 1e-9);
        assertEquals(4326, p.getJSONObject("spatialReference").getIntValue("wkid"));
        assertTrue(page.lines("event map singleTap").isEmpty());
        String[][] modes = {{"lineMode", "Polyline"}, {"polyMode", "Polygon"}, {"freeHandLineMode", "Polyline"}, {"freeHandPolyMode", "Polygon"}};
        for (String[] m : modes) {
            call(m[0], "");
            page.step("{tap:'map',x:100,y:100}");
            page.step("{tap:'map',x:200,y:150}");
            // Two taps in each mode give the sketch a Polyline or a Polygon geometry.
            assertEquals(m[1], v.getSketchEditor().getGeometry().getClass().getSimpleName());
        }
        call("stopEdit", "");
        assertFalse(v.getSketchEditor().isStarted());
        // After stopEdit, a tap is logged as a singleTap again.
        page.step("{tap:'map',x:160,y:207}");
        assertEquals(1, page.lines("event map singleTap").size());
    }

    @Test
    public void calloutConfirmCancelMoveAndHide() throws Exception {
        call("showCallOut", "{x:114.3,y:30.5}");
        View content = v.getCallout().getContent();
        TextView text = (TextView) ((ViewGroup) content).getChildAt(0);
        // The callout shows x and y to eight decimals and anchors its content's bottom centre at
        // the point's pixel, here 160,207.
        assertEquals("114.30000000,30.50000000", text.getText().toString());
        assertEquals("160,207", anchor(content));
        // Confirming logs an empty callback and detaches the callout.
        page.step("{click:'确定'}");
        assertEquals("{}", last("callback map.showCallOut").toJSONString());
        assertFalse(v.getCallout().isShowing() || content.isAttachedToWindow());
        call("showCallOut", "{" + at(60, 307) + "}");
        assertEquals(String.format("%.8f,%.8f", lon(60), lat(307)), text.getText().toString());
        assertEquals("60,307", anchor(content));
        // Cancelling hides the callout without a callback, so the callback count stays at 1.
        page.step("{click:'取消'}");
        assertFalse(v.getCallout().isShowing());
        assertEquals(1, page.lines("callback map.showCallOut").size());
        call("showCallOut", "{x:114.3,y:30.5}");
        assertTrue(v.getCallout().isShowing());
        call("hideCallout", "");
        assertFalse(v.getCallout().isShowing() || content.isAttachedToWindow());
    }

    private static String anchor(View content) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        // The anchor is the bottom centre of the content: left margin plus half the width, top
        // margin plus the height.
        return (lp.leftMargin + content.getMeasuredWidth() / 2) + "," + (lp.topMargin + content.getMeasuredHeight());
    }
}
