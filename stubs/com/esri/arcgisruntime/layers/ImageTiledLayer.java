/*
 * Stand-in for ArcGIS Runtime's ImageTiledLayer: a custom tiled layer whose subclass supplies
 * tiles through getTile. It loads at once; its spatial reference is its TileInfo's. The stand-in
 * draws nothing, so it never asks for tiles itself.
 */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.arcgisservices.TileInfo;
import com.esri.arcgisruntime.data.TileKey;
import com.esri.arcgisruntime.geometry.Envelope;

public abstract class ImageTiledLayer extends Layer {
    private final TileInfo tileInfo;

    protected ImageTiledLayer(TileInfo tileInfo, Envelope fullExtent) {
        this.tileInfo = tileInfo;
        this.fullExtent = fullExtent;
        spatialReference = tileInfo == null ? null : tileInfo.getSpatialReference();
    }

    public TileInfo getTileInfo() {
        return tileInfo;
    }

    protected abstract byte[] getTile(TileKey tileKey);
}
