/* Stand-in for ArcGIS Runtime's GeodatabaseFeatureTable: one user table of a loaded geodatabase; loads at once. */
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.internal.LoadSupport;

public class GeodatabaseFeatureTable extends FeatureTable {
    GeodatabaseFeatureTable(String tableName) {
        this.tableName = tableName;
    }

    @Override
    void doLoad(LoadSupport s) {
        s.finish(true);
    }
}
