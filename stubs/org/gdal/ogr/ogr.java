/* Replacement for GDAL's ogr class: the one driver ("ESRI Shapefile", point layers), Open and constants. */
package org.gdal.ogr;

public class ogr {
    public static final int wkbPoint = 1;
    public static final int OFTInteger = 0;
    public static final int OFTString = 4;
    public static final int OGRERR_NONE = 0;

    private static final Driver SHAPEFILE = new Driver();

    public static void RegisterAll() {
    }

    public static Driver GetDriverByName(String name) {
        return "ESRI Shapefile".equalsIgnoreCase(name) ? SHAPEFILE : null;
    }

    /** The shapefile at path (ending in .shp), or null when it is missing or cannot be read. */
    public static DataSource Open(String path, boolean update) {
        return DataSource.open(path, update);
    }

    public static DataSource Open(String path, int update) {
        return DataSource.open(path, update != 0);
    }

    public static DataSource Open(String path) {
        return DataSource.open(path, false);
    }
}
