/* Stand-in for ArcGIS Runtime's Point: x, y and optional z and m (NaN when absent) in a spatial reference. */
package com.esri.arcgisruntime.geometry;

public class Point extends Geometry {
    private final double x, y, z, m;

    public Point(double x, double y) {
        this(x, y, Double.NaN, Double.NaN, null);
    }

    public Point(double x, double y, SpatialReference spatialReference) {
        this(x, y, Double.NaN, Double.NaN, spatialReference);
    }

    public Point(double x, double y, double z, SpatialReference spatialReference) {
        this(x, y, z, Double.NaN, spatialReference);
    }

    Point(double x, double y, double z, double m, SpatialReference spatialReference) {
        super(spatialReference);
        this.x = x;
        this.y = y;
        this.z = z;
        this.m = m;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getM() {
        return m;
    }

    @Override
    public Envelope getExtent() {
        return new Envelope(x, y, x, y, spatialReference);
    }

    @Override
    Geometry transform(Transform t, SpatialReference to) {
        double[] p = t.apply(x, y);
        return new Point(p[0], p[1], z, m, to);
    }

    @Override
    void writeJson(StringBuilder sb) {
        sb.append("\"x\":").append(num(x)).append(",\"y\":").append(num(y));
        if (!Double.isNaN(z)) {
            sb.append(",\"z\":").append(num(z));
        }
        if (!Double.isNaN(m)) {
            sb.append(",\"m\":").append(num(m));
        }
    }
}
