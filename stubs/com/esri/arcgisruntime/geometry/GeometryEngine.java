/*
 * Stand-in for ArcGIS Runtime's GeometryEngine: project() converts between the geographic systems
 * 4326 and 4490 (treated as one datum) and Web Mercator 3857 with the spherical Mercator formulas.
 */
package com.esri.arcgisruntime.geometry;

public class GeometryEngine {
    /** Web Mercator sphere radius in metres. */
    static final double R = 6378137.0;
    /** Latitude limit of Web Mercator; latitudes beyond it are clamped when projecting. */
    static final double MAX_LAT = 85.0511287798066;

    private GeometryEngine() {
    }

    /**
     * Returns the geometry in the given spatial reference. The same object comes back when both
     * have the same wkid, or when either side has no spatial reference. Pairs other than
     * geographic (4326/4490) and 3857 throw IllegalArgumentException.
     */
    public static Geometry project(Geometry geometry, SpatialReference to) {
        if (geometry == null) {
            return null;
        }
        SpatialReference from = geometry.getSpatialReference();
        if (from == null || to == null || from.equals(to)) {
            return geometry;
        }
        if (from.isGeographic() && to.isGeographic()) {
            return geometry.transform((x, y) -> new double[]{x, y}, to);
        }
        if (from.isGeographic() && to.getWkid() == 3857) {
            return geometry.transform(GeometryEngine::toMercator, to);
        }
        if (from.getWkid() == 3857 && to.isGeographic()) {
            return geometry.transform(GeometryEngine::toGeographic, to);
        }
        throw new IllegalArgumentException("cannot project from wkid " + from.getWkid() + " to " + to.getWkid());
    }

    static double[] toMercator(double lon, double lat) {
        lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        double sin = Math.sin(Math.toRadians(lat));
        return new double[]{R * Math.toRadians(lon), R / 2 * Math.log((1 + sin) / (1 - sin))};
    }

    static double[] toGeographic(double x, double y) {
        return new double[]{Math.toDegrees(x / R), Math.toDegrees(Math.atan(Math.sinh(y / R)))};
    }
}
