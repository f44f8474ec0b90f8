/* Stand-in for ArcGIS Runtime's TileInfo: the tiling scheme of a tiled layer, held as given. */
package com.esri.arcgisruntime.arcgisservices;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class TileInfo {
    public enum ImageFormat {
        MIXED, PNG, PNG8, PNG24, PNG32, JPG, LERC, UNKNOWN
    }

    private final int dpi, tileHeight, tileWidth;
    private final ImageFormat format;
    private final List<LevelOfDetail> levelsOfDetail;
    private final Point origin;
    private final SpatialReference spatialReference;

    public TileInfo(int dpi, ImageFormat format, List<LevelOfDetail> levelsOfDetail, Point origin,
                    SpatialReference spatialReference, int tileHeight, int tileWidth) {
        this.dpi = dpi;
        this.format = format;
        this.levelsOfDetail = new ArrayList<>(levelsOfDetail);
        this.origin = origin;
        this.spatialReference = spatialReference;
        this.tileHeight = tileHeight;
        this.tileWidth = tileWidth;
    }

    public int getDpi() {
        return dpi;
    }

    public ImageFormat getFormat() {
        return format;
    }

    public List<LevelOfDetail> getLevelsOfDetail() {
        return levelsOfDetail;
    }

    public Point getOrigin() {
        return origin;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getTileWidth() {
        return tileWidth;
    }
}
