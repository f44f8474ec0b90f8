/* Stand-in for ArcGIS Runtime's ArcGISScene: the 3D model shown by a SceneView (see GeoModel). */
package com.esri.arcgisruntime.mapping;

public class ArcGISScene extends GeoModel {
    public ArcGISScene() {
    }
}
