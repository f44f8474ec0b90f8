/* Stand-in for ArcGIS Runtime's ArcGISMap: the 2D model shown by a MapView (see GeoModel). */
package com.esri.arcgisruntime.mapping;

public class ArcGISMap extends GeoModel {
    public ArcGISMap() {
    }
}
