/*
 * Replacement for GDAL's OGR DataSource for a point shapefile: the source is one .shp path and holds at
 * most one layer, named by the file's base name (remind.shp -> "remind"). Opening reads the files into
 * memory; delete() closes the source, writing what was changed through it, as GDAL does when a data
 * source is released. DeleteLayer removes the layer's files.
 */
package org.gdal.ogr;

import org.gdal.osr.SpatialReference;

import java.io.File;

public class DataSource {
    final File shp;
    final boolean update;
    Layer layer;
    private boolean deleted;

    DataSource(File shp, boolean update) {
        this.shp = shp;
        this.update = update;
    }

    static DataSource open(String path, boolean update) {
        if (path == null || !path.toLowerCase().endsWith(".shp") || !new File(path).isFile()) {
            return null;
        }
        DataSource ds = new DataSource(new File(path), update);
        try {
            ds.layer = Layer.load(ds);
        } catch (Exception e) {
            return null;
        }
        return ds;
    }

    public int GetLayerCount() {
        return layer == null ? 0 : 1;
    }

    /** The layer at index (only 0), else null. */
    public Layer GetLayer(int index) {
        return index == 0 ? layer : null;
    }

    /** Removes the layer at index (only 0) and its files; 6 when read-only, 5 for no such layer. */
    public int DeleteLayer(int index) {
        if (!update || deleted) {
            return 6;
        }
        if (index != 0 || layer == null) {
            return 5;
        }
        layer.remove();
        return 0;
    }

    /** The layer when name matches its name (ignoring case), else null. */
    public Layer GetLayer(String name) {
        return layer != null && layer.name.equalsIgnoreCase(name) ? layer : null;
    }

    /**
     * Creates the (empty) file set .shp/.shx/.dbf, and .prj when srs is set, replacing any earlier one.
     * The layer is named by the file whatever name is asked. Null when read-only, deleted, not a point
     * layer, or the files cannot be written.
     */
    public Layer CreateLayer(String name, SpatialReference srs, int geomType, String[] options) {
        if (deleted || !update || geomType != ogr.wkbPoint) {
            return null;
        }
        Layer l = new Layer(this);
        try {
            l.create(srs == null ? null : srs.ExportToWkt());
        } catch (Exception e) {
            return null;
        }
        layer = l;
        return l;
    }

    /** Writes the layer if it was changed through this handle; an unchanged source writes nothing. */
    public int SyncToDisk() {
        return layer == null ? 0 : layer.SyncToDisk();
    }

    /** Closes this data source after writing what was changed through it; the files stay. */
    public void delete() {
        SyncToDisk();
        deleted = true;
    }
}
