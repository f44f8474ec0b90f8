/* Stand-in for ArcGIS Runtime's TileCache: the path of a local tile package (.tpk). */
package com.esri.arcgisruntime.data;

public class TileCache {
    private final String path;

    public TileCache(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
