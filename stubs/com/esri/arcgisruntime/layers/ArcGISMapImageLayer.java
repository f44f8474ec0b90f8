/* Stand-in for ArcGIS Runtime's ArcGISMapImageLayer: a dynamic map service, loaded from url?f=json (see ServiceLayer). */
package com.esri.arcgisruntime.layers;

public class ArcGISMapImageLayer extends ServiceLayer {
    public ArcGISMapImageLayer(String uri) {
        super(uri);
    }
}
