/*
 * Replacement for GDAL's OGR FieldDefn: name, OGR type and width. In the .dbf OFTInteger becomes an
 * N field (default width 10) and every other type a C field (default width 80); widths are at most 254.
 */
package org.gdal.ogr;

public class FieldDefn {
    String name;
    int type;
    int width;
    int decimals;
    char dbfType;

    public FieldDefn(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public void SetWidth(int width) {
        this.width = width;
    }

    boolean numeric() {
        return dbfType == 'N' || dbfType == 'F';
    }
}
