/*
 * Stand-in for ArcGIS Runtime's Geometry: the base of the immutable geometries, with Esri JSON
 * reading (fromJson: point, envelope, polygon, polyline, multipoint) and writing (toJson).
 */
package com.esri.arcgisruntime.geometry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class Geometry {
    /** Maps one coordinate pair to another; used by GeometryEngine.project. */
    interface Transform {
        double[] apply(double x, double y);
    }

    final SpatialReference spatialReference;

    Geometry(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public abstract Envelope getExtent();

    abstract Geometry transform(Transform t, SpatialReference to);

    /** Writes the geometry's own fields (without braces or spatial reference). */
    abstract void writeJson(StringBuilder sb);

    public String toJson() {
        StringBuilder sb = new StringBuilder("{");
        writeJson(sb);
        if (spatialReference != null) {
            sb.append(",\"spatialReference\":{\"wkid\":").append(spatialReference.getWkid()).append('}');
        }
        return sb.append('}').toString();
    }

    @Override
    public String toString() {
        return toJson();
    }

    static String num(double d) {
        return Double.isNaN(d) || Double.isInfinite(d) ? "null" : BigDecimal.valueOf(d).toPlainString();
    }

    public static Geometry fromJson(String json) {
        JSONObject o = JSON.parseObject(json);
        if (o == null) {
            throw new IllegalArgumentException("not an Esri JSON geometry: " + json);
        }
        SpatialReference sr = null;
        JSONObject s = o.getJSONObject("spatialReference");
        if (s != null) {
            Integer wkid = s.getInteger("wkid") != null ? s.getInteger("wkid") : s.getInteger("latestWkid");
            sr = wkid == null ? null : SpatialReference.create(wkid);
        }
        if (o.containsKey("x")) {
            return new Point(dbl(o, "x"), dbl(o, "y"), dbl(o, "z"), dbl(o, "m"), sr);
        }
        if (o.containsKey("xmin")) {
            return new Envelope(dbl(o, "xmin"), dbl(o, "ymin"), dbl(o, "xmax"), dbl(o, "ymax"), sr);
        }
        if (o.containsKey("rings")) {
            return new Polygon(sr, parts(o.getJSONArray("rings"), true));
        }
        if (o.containsKey("paths")) {
            return new Polyline(sr, parts(o.getJSONArray("paths"), false));
        }
        if (o.containsKey("points")) {
            return new Multipoint(points(o.getJSONArray("points"), false), sr);
        }
        throw new IllegalArgumentException("not an Esri JSON geometry: " + json);
    }

    private static double dbl(JSONObject o, String key) {
        Double d = o.getDouble(key);
        return d == null ? Double.NaN : d;
    }

    private static List<List<Point>> parts(JSONArray arr, boolean rings) {
        List<List<Point>> parts = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            parts.add(points(arr.getJSONArray(i), rings));
        }
        return parts;
    }

    private static List<Point> points(JSONArray arr, boolean ring) {
        List<Point> pts = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONArray c = arr.getJSONArray(i);
            // A third coordinate is always read as z and any fourth is dropped, without checking
            // hasZ or hasM, whereas Esri JSON puts m third when only hasM is true.
            pts.add(new Point(c.getDoubleValue(0), c.getDoubleValue(1), c.size() > 2 ? c.getDoubleValue(2) : Double.NaN, Double.NaN, null));
        }
        // Esri rings repeat their first vertex at the end; the stand-in keeps rings open.
        if (ring && pts.size() > 1) {
            Point a = pts.get(0), b = pts.get(pts.size() - 1);
            if (a.getX() == b.getX() && a.getY() == b.getY()) {
                pts.remove(pts.size() - 1);
            }
        }
        return pts;
    }
}
