/*
 * Replacement for GDAL's OGR Feature: a geometry and field values kept as text (as in the .dbf).
 * Unknown field names are ignored by SetField and read as ""/0; integers are parsed like C's atoi.
 */
package org.gdal.ogr;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Feature {
    private static final Pattern INT = Pattern.compile("^\\s*([+-]?\\d+)");
    final FeatureDefn defn;
    String[] values;
    Geometry geometry;

    public Feature(FeatureDefn defn) {
        this.defn = defn;
        values = new String[defn.fields.size()];
    }

    Feature copy() {
        Feature f = new Feature(defn);
        f.values = Arrays.copyOf(values, defn.fields.size());
        f.geometry = geometry;
        return f;
    }

    String value(int i) {
        return i >= 0 && i < values.length ? values[i] : null;
    }

    public int SetGeometry(Geometry geometry) {
        this.geometry = geometry;
        return 0;
    }

    public Geometry GetGeometryRef() {
        return geometry;
    }

    /** The field's OGR type, or -1 for an unknown field. */
    public int GetFieldType(String name) {
        int i = defn.index(name);
        return i < 0 ? -1 : defn.fields.get(i).type;
    }

    public void SetField(String name, String value) {
        int i = defn.index(name);
        if (i < 0) {
            return;
        }
        if (value != null && defn.fields.get(i).type == ogr.OFTInteger) {
            value = String.valueOf(atoi(value));
        }
        if (i >= values.length) {
            values = Arrays.copyOf(values, defn.fields.size());
        }
        values[i] = value;
    }

    public void SetField(String name, int value) {
        SetField(name, String.valueOf(value));
    }

    public String GetFieldAsString(String name) {
        String v = value(defn.index(name));
        return v == null ? "" : v;
    }

    public int GetFieldAsInteger(String name) {
        return atoi(value(defn.index(name)));
    }

    static int atoi(String s) {
        Matcher m = INT.matcher(s == null ? "" : s);
        try {
            return m.find() ? Integer.parseInt(m.group(1)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
