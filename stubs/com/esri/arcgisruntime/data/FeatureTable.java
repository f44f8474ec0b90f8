/* Stand-in for ArcGIS Runtime's FeatureTable: a loadable, named table of features. */
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener;
import com.esri.arcgisruntime.loadable.Loadable;

public abstract class FeatureTable implements Loadable {
    private final LoadSupport load = new LoadSupport(this, this::doLoad);
    String tableName = "";

    FeatureTable() {
    }

    abstract void doLoad(LoadSupport s);

    public String getTableName() {
        return tableName;
    }

    @Override
    public LoadStatus getLoadStatus() {
        return load.getStatus();
    }

    @Override
    public void loadAsync() {
        load.load();
    }

    @Override
    public void addDoneLoadingListener(Runnable listener) {
        load.addDoneListener(listener);
    }

    @Override
    public void addLoadStatusChangedListener(LoadStatusChangedListener listener) {
        load.addStatusListener(listener);
    }
}
