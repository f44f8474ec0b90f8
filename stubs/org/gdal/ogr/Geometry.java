/* Replacement for GDAL's OGR Geometry: wraps a JTS geometry; WKT parsing is JTS's (lenient about rings). */
package org.gdal.ogr;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public class Geometry {
    private static final GeometryFactory FACTORY = new GeometryFactory();
    final org.locationtech.jts.geom.Geometry jts;

    private Geometry(org.locationtech.jts.geom.Geometry jts) {
        this.jts = jts;
    }

    static Geometry point(double x, double y) {
        return new Geometry(FACTORY.createPoint(new Coordinate(x, y)));
    }

    /** Parses WKT; unclosed or short rings are fixed. Throws RuntimeException for text that is not WKT. */
    public static Geometry CreateFromWkt(String wkt) {
        WKTReader reader = new WKTReader(FACTORY);
        reader.setFixStructure(true);
        try {
            return new Geometry(reader.read(wkt));
        } catch (ParseException | RuntimeException e) {
            throw new RuntimeException("Invalid WKT: " + wkt, e);
        }
    }

    /** GeoJSON of a point, {"type":"Point","coordinates":[x,y]}; null for other or empty geometries. */
    public String ExportToJson() {
        Point p = asPoint();
        if (p == null) {
            return null;
        }
        return "{\"type\":\"Point\",\"coordinates\":[" + p.getX() + "," + p.getY() + "]}";
    }

    Point asPoint() {
        return jts instanceof Point && !jts.isEmpty() ? (Point) jts : null;
    }
}
