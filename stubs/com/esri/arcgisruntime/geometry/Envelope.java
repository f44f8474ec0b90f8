/* Stand-in for ArcGIS Runtime's Envelope: an axis-aligned rectangle (min/max are sorted on creation). */
package com.esri.arcgisruntime.geometry;

public class Envelope extends Geometry {
    private final double xmin, ymin, xmax, ymax;

    public Envelope(double x1, double y1, double x2, double y2, SpatialReference spatialReference) {
        super(spatialReference);
        xmin = Math.min(x1, x2);
        xmax = Math.max(x1, x2);
        ymin = Math.min(y1, y2);
        ymax = Math.max(y1, y2);
    }

    public Envelope(Point center, double width, double height) {
        this(center.getX() - width / 2, center.getY() - height / 2, center.getX() + width / 2,
                center.getY() + height / 2, center.getSpatialReference());
    }

    public double getXMin() {
        return xmin;
    }

    public double getYMin() {
        return ymin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMax() {
        return ymax;
    }

    public double getWidth() {
        return xmax - xmin;
    }

    public double getHeight() {
        return ymax - ymin;
    }

    public Point getCenter() {
        return new Point((xmin + xmax) / 2, (ymin + ymax) / 2, spatialReference);
    }

    @Override
    public Envelope getExtent() {
        return this;
    }

    @Override
    Geometry transform(Transform t, SpatialReference to) {
        double[] a = t.apply(xmin, ymin);
        double[] b = t.apply(xmax, ymax);
        return new Envelope(a[0], a[1], b[0], b[1], to);
    }

    @Override
    void writeJson(StringBuilder sb) {
        sb.append("\"xmin\":").append(num(xmin)).append(",\"ymin\":").append(num(ymin))
                .append(",\"xmax\":").append(num(xmax)).append(",\"ymax\":").append(num(ymax));
    }
}
