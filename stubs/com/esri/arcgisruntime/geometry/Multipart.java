/* Stand-in for ArcGIS Runtime's Multipart: the parts (lists of vertices) shared by Polygon and Polyline. */
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class Multipart extends Geometry {
    final List<List<Point>> parts;

    Multipart(List<List<Point>> parts, SpatialReference spatialReference) {
        super(spatialReference);
        this.parts = parts;
    }

    abstract Multipart create(List<List<Point>> parts, SpatialReference sr);

    /** The Esri JSON key of the parts: rings, paths or points. */
    abstract String key();

    @Override
    public Envelope getExtent() {
        double x1 = Double.POSITIVE_INFINITY, y1 = x1, x2 = Double.NEGATIVE_INFINITY, y2 = x2;
        for (List<Point> part : parts) {
            for (Point p : part) {
                x1 = Math.min(x1, p.getX());
                y1 = Math.min(y1, p.getY());
                x2 = Math.max(x2, p.getX());
                y2 = Math.max(y2, p.getY());
            }
        }
        if (x1 > x2) {
            return new Envelope(Double.NaN, Double.NaN, Double.NaN, Double.NaN, spatialReference);
        }
        return new Envelope(x1, y1, x2, y2, spatialReference);
    }

    @Override
    Geometry transform(Transform t, SpatialReference to) {
        List<List<Point>> out = new ArrayList<>();
        for (List<Point> part : parts) {
            List<Point> pts = new ArrayList<>();
            for (Point p : part) {
                pts.add((Point) p.transform(t, null));
            }
            out.add(pts);
        }
        return create(out, to);
    }

    @Override
    void writeJson(StringBuilder sb) {
        sb.append('"').append(key()).append("\":[");
        for (int i = 0; i < parts.size(); i++) {
            sb.append(i > 0 ? "," : "");
            writePart(sb, parts.get(i), this instanceof Polygon);
        }
        sb.append(']');
    }

    static void writePart(StringBuilder sb, List<Point> part, boolean close) {
        sb.append('[');
        for (int i = 0; i < part.size(); i++) {
            writeVertex(sb.append(i > 0 ? "," : ""), part.get(i));
        }
        if (close && !part.isEmpty()) {
            writeVertex(sb.append(','), part.get(0));
        }
        sb.append(']');
    }

    private static void writeVertex(StringBuilder sb, Point p) {
        // Only x and y are written, so a z read by fromJson is lost on output, unlike ArcGIS
        // Runtime's toJson, which writes z vertices with hasZ.
        sb.append('[').append(num(p.getX())).append(',').append(num(p.getY())).append(']');
    }
}
