/*
 * Replacement for GDAL's gdal class: nothing needs registering, and the config options the app sets
 * (GDAL_FILENAME_IS_UTF8=YES, SHAPE_ENCODING="") ask for what this replacement always does: paths are
 * Java strings and shapefile text is stored as UTF-8 bytes without recoding.
 */
package org.gdal.gdal;

public class gdal {
    public static void AllRegister() {
    }

    public static void SetConfigOption(String key, String value) {
    }
}
