/*
 * Stand-in for ArcGIS Runtime's ArcGISVectorTiledLayer: a local .vtpk (loads when the file exists)
 * or a vector tile service url (loads when url?f=json answers without error). Its spatial
 * reference is unknown (null) until it has loaded; then it is Web Mercator 3857.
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
                    finish(s, true);
                } catch (Exception e) {
                    finish(s, false);
                }
            });
        } else {
            finish(s, uri != null && new File(uri).isFile());
        }
    }

    private void finish(LoadSupport s, boolean ok) {
        if (ok) {
            spatialReference = SpatialReference.create(3857);
        }
        s.finish(ok);
    }
}
