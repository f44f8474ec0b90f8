/*
 * Stand-in for ArcGIS Runtime's WebTiledLayer: a url template ({subDomain}, {level}, {row}, {col})
 * with optional subdomains, tile info and full extent. It loads at once; its spatial reference is
 * the TileInfo's, else Web Mercator 3857.
 */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.arcgisservices.TileInfo;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class WebTiledLayer extends Layer {
    private final String templateUri;
    private final List<String> subDomains;
    private final TileInfo tileInfo;

    public WebTiledLayer(String templateUri) {
        this(templateUri, new ArrayList<>(), null, null);
    }

    public WebTiledLayer(String templateUri, List<String> subDomains, TileInfo tileInfo, Envelope fullExtent) {
        this.templateUri = templateUri;
        this.subDomains = new ArrayList<>(subDomains);
        this.tileInfo = tileInfo;
        this.fullExtent = fullExtent;
        spatialReference = tileInfo != null && tileInfo.getSpatialReference() != null
                ? tileInfo.getSpatialReference() : SpatialReference.create(3857);
    }

    public String getTemplateUri() {
        return templateUri;
    }

    public List<String> getSubDomains() {
        return subDomains;
    }

    public TileInfo getTileInfo() {
        return tileInfo;
    }
}
