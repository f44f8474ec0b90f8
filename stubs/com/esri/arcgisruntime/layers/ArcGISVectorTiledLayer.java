/*
 * Stand-in for ArcGIS Runtime's ArcGISVectorTiledLayer: a local .vtpk (loads when the file exists)
 * or a vector tile service url (loads when url?f=json answers without error). Its spatial
 * reference is Web Mercator 3857 from the start.
 */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.internal.Rt;

import java.io.File;

public class ArcGISVectorTiledLayer extends Layer {
    private final String uri;

    public ArcGISVectorTiledLayer(String uri) {
        this.uri = uri;
        setName(uri);
        spatialReference = SpatialReference.create(3857);
    }

    public String getUri() {
        return uri;
    }

    @Override
    void doLoad(LoadSupport s) {
        if (uri != null && (uri.startsWith("http://") || uri.startsWith("https://"))) {
            Rt.BACKGROUND.execute(() -> {
                try {
                    Rt.getJson(Rt.withQuery(uri, "f=json"));
                    s.finish(true);
                } catch (Exception e) {
                    s.finish(false);
                }
            });
        } else {
            s.finish(uri != null && new File(uri).isFile());
        }
    }
}
