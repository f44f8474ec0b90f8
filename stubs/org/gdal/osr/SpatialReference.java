/* Replacement for GDAL's OSR SpatialReference: knows WGS84, whose ESRI WKT a layer writes to its .prj. */
package org.gdal.osr;

public class SpatialReference {
    private static final String WGS84 = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\","
            + "SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],"
            + "UNIT[\"Degree\",0.0174532925199433]]";
    private String wkt;

    public SpatialReference() {
    }

    /** Returns 0 (OGRERR_NONE) for "WGS84", 6 (OGRERR_FAILURE) for any other name. */
    public int SetWellKnownGeogCS(String name) {
        if (!"WGS84".equalsIgnoreCase(name)) {
            return 6;
        }
        wkt = WGS84;
        return 0;
    }

    /** The WKT, or null while no system is set; Layer uses it to write the .prj. */
    public String ExportToWkt() {
        return wkt;
    }
}
