/* Stand-in for ArcGIS Runtime's Multipoint: a set of points, held as a single part. */
package com.esri.arcgisruntime.geometry;

import java.util.List;

/**
 * Unlike the runtime, whose Multipoint is no Multipart, the points here form one part.
 */
public class Multipoint extends Multipart {
    public Multipoint(List<Point> points, SpatialReference spatialReference) {
        this(spatialReference, Polygon.single(points));
    }

    Multipoint(SpatialReference spatialReference, List<List<Point>> parts) {
        super(parts, spatialReference);
    }

    @Override
    Multipart create(List<List<Point>> parts, SpatialReference sr) {
        return new Multipoint(sr, parts);
    }

    @Override
    String key() {
        return "points";
    }

    @Override
    void writeJson(StringBuilder sb) {
        sb.append("\"points\":");
        writePart(sb, parts.get(0), false);
    }
}
