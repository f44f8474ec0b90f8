/* Stand-in for ArcGIS Runtime's FeatureTable: a loadable, named table of features. */
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.internal.SupportedLoadable;

public abstract class FeatureTable implements SupportedLoadable {
    private final LoadSupport load = new LoadSupport(this, this::doLoad);
    String tableName = "";

    FeatureTable() {
    }

    abstract void doLoad(LoadSupport s);

    public String getTableName() {
        return tableName;
    }

    @Override
    public LoadSupport loadSupport() {
        return load;
    }
}
