/* Stand-in for ArcGIS Runtime's Polygon: one or more rings, kept open (JSON output closes them). */
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Multipart {
    public Polygon(List<Point> ring, SpatialReference spatialReference) {
        this(spatialReference, single(ring));
    }

    Polygon(SpatialReference spatialReference, List<List<Point>> rings) {
        super(rings, spatialReference);
    }

    static List<List<Point>> single(List<Point> points) {
        List<List<Point>> parts = new ArrayList<>();
        parts.add(new ArrayList<>(points));
        return parts;
    }

    @Override
    Multipart create(List<List<Point>> parts, SpatialReference sr) {
        return new Polygon(sr, parts);
    }

    @Override
    String key() {
        return "rings";
    }
}
