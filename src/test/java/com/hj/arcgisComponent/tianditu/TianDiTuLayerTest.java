/*
 * Tests the tile-layer helpers. TianDiTuLayer fetches tile bytes from a URL prefix plus the tile
 * key and gives null on an HTTP failure. TDTLayer builds one level of detail per zoom step, and
 * TDTLayer2 builds one web tiled layer per LayerType, rejecting unknown names.
 */
package com.hj.arcgisComponent.tianditu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esri.arcgisruntime.arcgisservices.LevelOfDetail;
import com.esri.arcgisruntime.data.TileKey;
import com.esri.arcgisruntime.layers.WebTiledLayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TianDiTuLayerTest {

    @Test
    public void getTileFetchesPrefixPlusKeyAndGivesNullOnFailure() throws Exception {
        // A one-element array lets the handler lambda record the last query.
        String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wmts", ex -> {
            query[0] = ex.getRequestURI().getQuery();
            byte[] b = "png".getBytes();
            // Only row 12 answers 200 and any other row answers 500, so one layer covers both
            // success and failure.
            ex.sendResponseHeaders(query[0].contains("TILEROW=12") ? 200 : 500, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        try {
            String prefix = "http://127.0.0.1:" + server.getAddress().getPort() + "/wmts?LAYER=img";
            TianDiTuLayer layer = new TianDiTuLayer(prefix, null, null);
            assertArrayEquals("png".getBytes(), layer.getTile(new TileKey(5, 26, 12)));
            // The query shows the key read as level 5, column 26, row 12, appended after the
            // prefix's own query with "&t=vt".
            assertEquals("LAYER=img&t=vt&TILEMATRIX=5&TILECOL=26&TILEROW=12", query[0]);
            // Row 13 gets a 500, and getTile gives null rather than throwing.
            assertNull(layer.getTile(new TileKey(5, 26, 13)));
        } finally {
            // The server is stopped in finally even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void tdtLayerHasOneLevelPerZoomInDegrees() {
        List<LevelOfDetail> levels = TDTLayer.createLayer().getTileInfo().getLevelsOfDetail();
        for (int i = 0; i < levels.size(); i++) {
            assertEquals(i + 1, levels.get(i).getLevel());
            // Level i+1 has resolution 0.703125 / 2^i: level 1 is 0.703125, level 2 is 0.3515625,
            // level 3 is 0.17578125.
            assertEquals(0.703125 / Math.pow(2, i), levels.get(i).getResolution(), 1e-15);
        }
    }

    @Test
    public void tdtLayer2TypesAndUnknownName() {
        for (TDTLayer2.LayerType type : TDTLayer2.LayerType.values()) {
            WebTiledLayer layer = TDTLayer2.CreateTianDiTuTiledLayer(type.name());
            String code = type.getCode();
            assertTrue(layer.getTemplateUri().startsWith("http://{subDomain}.tianditu.gov.cn/" + code + "_c/wmts?"));
            // Each type's code appears in both the service path and the LAYER parameter, with tile
            // matrix set c.
            assertTrue(layer.getTemplateUri().contains("&LAYER=" + code + "&") && layer.getTemplateUri().contains("TILEMATRIXSET=c&"));
            assertEquals(Arrays.asList("t0", "t1", "t2", "t3", "t4", "t5", "t6", "t7"), layer.getSubDomains());
            // Every type uses WKID 4490 and 20 levels of detail.
            assertEquals(4490, layer.getSpatialReference().getWkid());
            assertEquals(20, layer.getTileInfo().getLevelsOfDetail().size());
        }
        // The enum order is fixed as checked here.
        assertEquals("vec,cva,img,cia", String.join(",", Arrays.stream(TDTLayer2.LayerType.values()).map(TDTLayer2.LayerType::getCode).toArray(String[]::new)));
        try {
            // An unknown type name must throw IllegalArgumentException.
            TDTLayer2.CreateTianDiTuTiledLayer("TIANDITU_TERRAIN");
            throw new AssertionError("no throw");
        } catch (IllegalArgumentException expected) {
        }
    }
}
