/* Stand-in for ArcGIS Runtime's Polyline: one or more paths of vertices. */
package com.esri.arcgisruntime.geometry;

import java.util.List;

public class Polyline extends Multipart {
    public Polyline(List<Point> path, SpatialReference spatialReference) {
        this(spatialReference, Polygon.single(path));
    }

    Polyline(SpatialReference spatialReference, List<List<Point>> paths) {
        super(paths, spatialReference);
    }

    @Override
    Multipart create(List<List<Point>> parts, SpatialReference sr) {
        return new Polyline(sr, parts);
    }

    @Override
    String key() {
        return "paths";
    }
}
