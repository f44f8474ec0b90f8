/*
 * Builds TianDiTu WMTS layers in the CGCS2000 tile matrix set ("c", wkid 4490) as WebTiledLayers.
 * Each LayerType names one TianDiTu layer code; the layer fetches tiles from the subdomains t0 to
 * t7 through a url template, with a tiling scheme of 20 levels of 256 by 256 tiles whose origin is
 * (-180, 90) and whose first level is 0.703125 degrees per pixel, halving at each level.
 */
package com.hj.arcgisComponent.tianditu;

import com.esri.arcgisruntime.arcgisservices.LevelOfDetail;
import com.esri.arcgisruntime.arcgisservices.TileInfo;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.WebTiledLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TDTLayer2 {

    /**
     * TianDiTu layers in the CGCS2000 tile matrix set, each with its layer code: vector (vec),
     * vector Chinese annotation (cva), imagery (img) and imagery Chinese annotation (cia).
     */
    public enum LayerType {
        TIANDITU_VECTOR_2000("vec"),
        TIANDITU_VECTOR_ANNOTATION_CHINESE_2000("cva"),
        TIANDITU_IMAGE_2000("img"),
        TIANDITU_IMAGE_ANNOTATION_CHINESE_2000("cia");

        private final String code;

        LayerType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private static final List<String> SUB_DOMAINS = Arrays.asList("t0", "t1", "t2", "t3", "t4", "t5", "t6", "t7");

    /**
     * The name must be a LayerType constant, such as "TIANDITU_IMAGE_2000"; any other name throws
     * IllegalArgumentException from valueOf.
     */
    public static WebTiledLayer CreateTianDiTuTiledLayer(String layerName) {
        return CreateTianDiTuTiledLayer(LayerType.valueOf(layerName));
    }

    public static WebTiledLayer CreateTianDiTuTiledLayer(LayerType layerType) {
        // Level 1 is 0.703125 degrees per pixel at 1:295497593.05875; each level halves both, down
        // to level 20 at about 1:563.6.
        List<LevelOfDetail> levels = new ArrayList<>();
        double resolution = 0.703125;
        double scale = 2.9549759305875003E08;
        for (int level = 1; level <= 20; level++) {
            levels.add(new LevelOfDetail(level, resolution, scale));
            resolution /= 2;
            scale /= 2;
        }
        SpatialReference cgcs2000 = SpatialReference.create(4490);
        TileInfo tileInfo = new TileInfo(96, TileInfo.ImageFormat.MIXED, levels, new Point(-180, 90, cgcs2000), cgcs2000, 256, 256);
        Envelope fullExtent = new Envelope(-180, -90, 180, 90, cgcs2000);

        // The runtime fills {subDomain}, {level}, {row} and {col} for each tile.
        String code = layerType.getCode();
        String templateUri = "http://{subDomain}.tianditu.gov.cn/" + code + "_c/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0"
                + "&LAYER=" + code + "&STYLE=default&TILEMATRIXSET=c&FORMAT=tiles"
                + "&TILEMATRIX={level}&TILEROW={row}&TILECOL={col}&tk=YOUR_TIANDITU_KEY";
        return new WebTiledLayer(templateUri, SUB_DOMAINS, tileInfo, fullExtent);
    }
}
