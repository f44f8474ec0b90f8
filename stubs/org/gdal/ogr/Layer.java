/*
 * Replacement for GDAL's OGR Layer of a point shapefile. The features live in memory, FID = 0-based
 * record number. CreateFeature only marks the layer changed and SyncToDisk writes it; CreateLayer,
 * CreateField and DeleteFeature write at once. Writing rewrites .shp/.shx/.dbf in the standard layout
 * (big/little endian headers, bounding box; dBASE III with UTF-8 text); a delete renumbers the FIDs.
 * Filters: attribute "field=value [or field=value ...]" and a spatial geometry (as GDAL with GEOS:
 * a point must intersect the filter geometry itself, not only its envelope), both applied by
 * GetNextFeature.
 */
package org.gdal.ogr;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Point;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Layer {
    private static final ByteOrder BE = ByteOrder.BIG_ENDIAN, LE = ByteOrder.LITTLE_ENDIAN;
    private static final Pattern TERM =
            Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:'((?:[^']|'')*)'|([^'\\s]+))\\s*");
    private static final String[] EXTENSIONS = {"shp", "shx", "dbf", "prj", "cpg", "qix", "sbn", "sbx"};

    final String name;
    private final DataSource ds;
    private final FeatureDefn defn = new FeatureDefn();
    private final List<Feature> features = new ArrayList<>();
    private List<Object[]> terms; // {field index, Double or String}
    private org.locationtech.jts.geom.Geometry filter;
    private int cursor;
    private boolean dirty, deleted;

    Layer(DataSource ds) {
        this.ds = ds;
        String file = ds.shp.getName();
        name = file.substring(0, file.length() - 4);
    }

    public FeatureDefn GetLayerDefn() {
        return defn;
    }

    /** Adds the field (name cut to 10 bytes) and writes the files; 6 when read-only or a duplicate. */
    public int CreateField(FieldDefn field) {
        String n = new String(cut(field.name, 10), StandardCharsets.UTF_8);
        if (!ds.update || deleted || defn.index(n) >= 0) {
            return 6;
        }
        FieldDefn f = new FieldDefn(n, field.type == ogr.OFTInteger ? ogr.OFTInteger : ogr.OFTString);
        f.dbfType = f.type == ogr.OFTInteger ? 'N' : 'C';
        f.width = Math.min(field.width > 0 ? field.width : f.type == ogr.OFTInteger ? 10 : 80, 254);
        defn.fields.add(f);
        return save();
    }

    /** Appends a copy of the feature (a point or no geometry); 6 when read-only or not a point. */
    public int CreateFeature(Feature feature) {
        if (!ds.update || deleted || feature.geometry != null && feature.geometry.asPoint() == null) {
            return 6;
        }
        Feature f = new Feature(defn);
        for (int i = 0; i < defn.fields.size(); i++) {
            f.values[i] = feature.value(feature.defn.index(defn.fields.get(i).name));
        }
        f.geometry = feature.geometry;
        features.add(f);
        dirty = true;
        return 0;
    }

    /** Removes record fid and rewrites the files; later features move down one FID. */
    public int DeleteFeature(long fid) {
        if (!ds.update || deleted) {
            return 6;
        }
        if (fid < 0 || fid >= features.size()) {
            return 9; // OGRERR_NON_EXISTING_FEATURE
        }
        features.remove((int) fid);
        return save();
    }

    /** Writes the features if they were changed through this handle. */
    public int SyncToDisk() {
        return dirty && !deleted ? save() : 0;
    }

    public String GetName() {
        return name;
    }

    /** Drops this layer from its data source: removes its files (DataSource.DeleteLayer). */
    void remove() {
        deleted = true;
        features.clear();
        removeFiles(ds.shp);
        if (ds.layer == this) {
            ds.layer = null;
        }
    }

    /** Null or blank clears the filter; 5 (OGRERR_CORRUPT_DATA) for text it cannot use, filter unset. */
    public int SetAttributeFilter(String where) {
        cursor = 0;
        terms = null;
        if (where == null || where.trim().isEmpty()) {
            return 0;
        }
        List<Object[]> list = new ArrayList<>();
        for (String part : where.trim().split("(?i)\\s+or\\s+")) {
            Matcher m = TERM.matcher(part);
            int i = m.matches() ? defn.index(m.group(1)) : -1;
            if (i < 0) {
                return 5;
            }
            String v = m.group(2) != null ? m.group(2).replace("''", "'") : m.group(3);
            if (!defn.fields.get(i).numeric()) {
                list.add(new Object[]{i, v});
                continue;
            }
            try {
                list.add(new Object[]{i, Double.parseDouble(v)});
            } catch (NumberFormatException e) {
                return 5;
            }
        }
        terms = list;
        return 0;
    }

    /**
     * Keeps features whose point intersects the geometry (edges included); null clears. A geometry
     * that is not valid (such as a ring that is not closed) matches nothing, as GDAL's GEOS test.
     */
    public void SetSpatialFilter(Geometry geometry) {
        cursor = 0;
        filter = geometry == null ? null : geometry.jts.isValid() ? geometry.jts : geometry.jts.getFactory().createPoint();
    }

    /** The next feature (a copy) matching both filters in FID order, or null at the end. */
    public Feature GetNextFeature() {
        while (!deleted && cursor < features.size()) {
            Feature f = features.get(cursor++);
            if (matches(f)) {
                return f.copy();
            }
        }
        return null;
    }

    private boolean matches(Feature f) {
        if (filter != null) {
            Point p = f.geometry == null ? null : f.geometry.asPoint();
            if (p == null || !filter.intersects(p)) {
                return false;
            }
        }
        if (terms == null) {
            return true;
        }
        for (Object[] t : terms) {
            String v = f.value((Integer) t[0]);
            if (v == null) {
                continue;
            }
            if (t[1] instanceof String ? v.equals(t[1]) : number(v) == (Double) t[1]) {
                return true;
            }
        }
        return false;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private int save() {
        try {
            write();
            dirty = false;
            return 0;
        } catch (IOException e) {
            return 6;
        }
    }

    // ---- files ----

    /** The sibling file of shp with extension ext, in the case of shp's own extension (or the other one if that exists). */
    static File sibling(File shp, String ext) {
        String p = shp.getPath();
        boolean upper = p.endsWith(".SHP");
        String base = p.substring(0, p.length() - 3);
        File f = new File(base + (upper ? ext.toUpperCase() : ext));
        File other = new File(base + (upper ? ext : ext.toUpperCase()));
        return !f.exists() && other.exists() ? other : f;
    }

    static void removeFiles(File shp) {
        for (String ext : EXTENSIONS) {
            sibling(shp, ext).delete();
        }
    }

    /** Starts a new, empty file set. */
    void create(String prj) throws IOException {
        removeFiles(ds.shp);
        if (prj != null) {
            Files.write(sibling(ds.shp, "prj").toPath(), prj.getBytes(StandardCharsets.UTF_8));
        }
        write();
    }

    static Layer load(DataSource ds) throws IOException {
        Layer l = new Layer(ds);
        ByteBuffer shp = ByteBuffer.wrap(Files.readAllBytes(ds.shp.toPath()));
        int type = shp.order(LE).getInt(32);
        if (shp.order(BE).getInt(0) != 9994 || type != 0 && type != 1 && type != 11 && type != 21) {
            throw new IOException("not a point shapefile: " + ds.shp);
        }
        List<Geometry> geometries = new ArrayList<>();
        int end = Math.min(shp.capacity(), shp.getInt(24) * 2);
        for (int pos = 100; pos + 12 <= end; ) {
            int length = shp.order(BE).getInt(pos + 4) * 2;
            boolean point = shp.order(LE).getInt(pos + 8) != 0 && pos + 28 <= end;
            geometries.add(point ? Geometry.point(shp.getDouble(pos + 12), shp.getDouble(pos + 20)) : null);
            pos += 8 + length;
        }
        File dbfFile = sibling(ds.shp, "dbf");
        if (!dbfFile.exists()) {
            for (Geometry g : geometries) {
                Feature f = new Feature(l.defn);
                f.geometry = g;
                l.features.add(f);
            }
            return l;
        }
        byte[] b = Files.readAllBytes(dbfFile.toPath());
        ByteBuffer dbf = ByteBuffer.wrap(b).order(LE);
        int count = dbf.getInt(4), headerLength = dbf.getShort(8) & 0xFFFF, recordLength = dbf.getShort(10) & 0xFFFF;
        for (int p = 32; p + 32 <= headerLength && b[p] != 0x0D; p += 32) {
            int n = 0;
            while (n < 11 && b[p + n] != 0) {
                n++;
            }
            FieldDefn f = new FieldDefn(new String(b, p, n, StandardCharsets.UTF_8).trim(), 0);
            f.dbfType = (char) Character.toUpperCase(b[p + 11]);
            f.width = b[p + 16] & 0xFF;
            f.decimals = b[p + 17] & 0xFF;
            f.type = !f.numeric() ? ogr.OFTString : f.decimals == 0 ? ogr.OFTInteger : 2; // 2 = OFTReal
            l.defn.fields.add(f);
        }
        for (int i = 0; i < count && headerLength + (i + 1) * recordLength <= b.length; i++) {
            int p = headerLength + i * recordLength;
            if (b[p] == '*') {
                continue; // deleted record
            }
            Feature f = new Feature(l.defn);
            p++;
            for (int j = 0; j < l.defn.fields.size(); j++) {
                int w = l.defn.fields.get(j).width;
                String v = new String(b, p, w, StandardCharsets.UTF_8).replaceAll("[\\s\\x00]+$", "");
                f.values[j] = v.isEmpty() ? null : l.defn.fields.get(j).numeric() ? v.trim() : v;
                p += w;
            }
            f.geometry = i < geometries.size() ? geometries.get(i) : null;
            l.features.add(f);
        }
        return l;
    }

    private void write() throws IOException {
        int n = features.size();
        Envelope box = new Envelope();
        int shpLength = 100;
        for (Feature f : features) {
            Point p = f.geometry == null ? null : f.geometry.asPoint();
            if (p != null) {
                box.expandToInclude(p.getX(), p.getY());
            }
            shpLength += p != null ? 28 : 12;
        }
        ByteBuffer shp = header(shpLength, box), shx = header(100 + 8 * n, box);
        for (int i = 0, pos = 100; i < n; i++) {
            Point p = features.get(i).geometry == null ? null : features.get(i).geometry.asPoint();
            int words = p != null ? 10 : 2;
            shx.order(BE).putInt(pos / 2).putInt(words);
            shp.order(BE).putInt(i + 1).putInt(words);
            shp.order(LE).putInt(p != null ? 1 : 0);
            if (p != null) {
                shp.putDouble(p.getX()).putDouble(p.getY());
            }
            pos += 8 + 2 * words;
        }

        List<FieldDefn> fields = defn.fields;
        int headerLength = 32 + 32 * fields.size() + 1, recordLength = 1;
        for (FieldDefn f : fields) {
            recordLength += f.width;
        }
        byte[] b = new byte[headerLength + n * recordLength + 1];
        ByteBuffer dbf = ByteBuffer.wrap(b).order(LE);
        LocalDate today = LocalDate.now();
        dbf.put((byte) 3).put((byte) (today.getYear() - 1900)).put((byte) today.getMonthValue())
                .put((byte) today.getDayOfMonth()).putInt(n).putShort((short) headerLength).putShort((short) recordLength);
        for (int j = 0; j < fields.size(); j++) {
            FieldDefn f = fields.get(j);
            byte[] nameBytes = cut(f.name, 10);
            System.arraycopy(nameBytes, 0, b, 32 + 32 * j, nameBytes.length);
            b[32 + 32 * j + 11] = (byte) f.dbfType;
            b[32 + 32 * j + 16] = (byte) f.width;
            b[32 + 32 * j + 17] = (byte) f.decimals;
        }
        b[headerLength - 1] = 0x0D;
        Arrays.fill(b, headerLength, b.length - 1, (byte) ' ');
        for (int i = 0; i < n; i++) {
            int p = headerLength + i * recordLength + 1;
            for (int j = 0; j < fields.size(); j++) {
                FieldDefn f = fields.get(j);
                String v = features.get(i).value(j);
                byte[] bytes = v == null ? new byte[0] : f.numeric() ? v.getBytes(StandardCharsets.UTF_8) : cut(v, f.width);
                if (bytes.length > f.width) {
                    bytes = "*".repeat(f.width).getBytes(StandardCharsets.US_ASCII); // number too wide
                }
                System.arraycopy(bytes, 0, b, f.numeric() ? p + f.width - bytes.length : p, bytes.length);
                p += f.width;
            }
        }
        b[b.length - 1] = 0x1A;

        Files.write(ds.shp.toPath(), shp.array());
        Files.write(sibling(ds.shp, "shx").toPath(), shx.array());
        Files.write(sibling(ds.shp, "dbf").toPath(), b);
    }

    /** A shapefile buffer of length bytes with its 100-byte header (point type, bounding box) filled. */
    private static ByteBuffer header(int length, Envelope box) {
        ByteBuffer b = ByteBuffer.allocate(length).order(BE);
        b.putInt(9994).position(24);
        b.putInt(length / 2).order(LE).putInt(1000).putInt(ogr.wkbPoint);
        if (!box.isNull()) {
            b.putDouble(box.getMinX()).putDouble(box.getMinY()).putDouble(box.getMaxX()).putDouble(box.getMaxY());
        }
        b.position(100);
        return b;
    }

    /** UTF-8 bytes of s, cut to at most max bytes without splitting a character. */
    private static byte[] cut(String s, int max) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length <= max) {
            return b;
        }
        int end = max;
        while (end > 0 && (b[end] & 0xC0) == 0x80) {
            end--;
        }
        return Arrays.copyOf(b, end);
    }
}
