/*
 * Stand-in for ArcGIS Runtime's Geodatabase: a local SQLite file. Loading (on a background thread)
 * opens it read-only and lists its user tables (not sqlite_*, android_metadata or GDB_*); a missing
 * or unreadable file fails the load.
 */
package com.esri.arcgisruntime.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.internal.SupportedLoadable;
import com.esri.arcgisruntime.internal.Rt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Geodatabase implements SupportedLoadable {
    private final String path;
    private final LoadSupport load = new LoadSupport(this, this::doLoad);
    private volatile List<GeodatabaseFeatureTable> tables = new ArrayList<>();

    public Geodatabase(String path) {
        this.path = path;
    }

    private void doLoad(LoadSupport s) {
        Rt.BACKGROUND.execute(() -> {
            if (path == null || !new File(path).isFile()) {
                s.finish(false);
                return;
            }
            List<GeodatabaseFeatureTable> found = new ArrayList<>();
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY rowid", null)) {
                while (c.moveToNext()) {
                    String name = c.getString(0);
                    String lower = name.toLowerCase();
                    // Every remaining table becomes a feature table that loads at once, with no
                    // check that it holds features; the runtime lists only the feature tables the
                    // geodatabase itself defines.
                    if (!lower.startsWith("sqlite_") && !lower.equals("android_metadata") && !lower.startsWith("gdb_")) {
                        found.add(new GeodatabaseFeatureTable(name));
                    }
                }
            } catch (RuntimeException e) {
                s.finish(false);
                return;
            }
            tables = found;
            s.finish(true);
        });
    }

    public List<GeodatabaseFeatureTable> getGeodatabaseFeatureTables() {
        return tables;
    }

    @Override
    public LoadSupport loadSupport() {
        return load;
    }
}
