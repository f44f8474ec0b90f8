/*
 * Stand-in for ArcGIS Runtime's ArcGISTiledLayer: a tiled map service (loaded from url?f=json, see
 * ServiceLayer) or a local tile package, which loads when its file exists.
 */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.TileCache;
import com.esri.arcgisruntime.internal.LoadSupport;

import java.io.File;

public class ArcGISTiledLayer extends ServiceLayer {
    private final TileCache tileCache;

    public ArcGISTiledLayer(String uri) {
        super(uri);
        tileCache = null;
    }

    public ArcGISTiledLayer(TileCache tileCache) {
        super(tileCache.getPath());
        this.tileCache = tileCache;
    }

    @Override
    void doLoad(LoadSupport s) {
        if (tileCache == null) {
            super.doLoad(s);
        } else {
            s.finish(tileCache.getPath() != null && new File(tileCache.getPath()).isFile());
        }
    }
}
