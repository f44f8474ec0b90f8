/* Replacement for GDAL's OGR Driver, the "ESRI Shapefile" one: data sources are single .shp file sets. */
package org.gdal.ogr;

import java.io.File;

public class Driver {
    Driver() {
    }

    /** A new, writable data source for path (must end in .shp); its files appear with CreateLayer. */
    public DataSource CreateDataSource(String path, String[] options) {
        if (path == null || !path.toLowerCase().endsWith(".shp")) {
            return null;
        }
        return new DataSource(new File(path), true);
    }

    public DataSource Open(String path, int update) {
        return DataSource.open(path, update != 0);
    }

    /** Removes all files of the shapefile at path; 0 when done, 6 when there is none. */
    public int DeleteDataSource(String path) {
        if (path == null || !path.toLowerCase().endsWith(".shp") || !new File(path).isFile()) {
            return 6;
        }
        Layer.removeFiles(new File(path));
        return 0;
    }
}
