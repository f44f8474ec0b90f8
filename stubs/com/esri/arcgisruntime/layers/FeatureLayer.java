/*
 * Stand-in for ArcGIS Runtime's FeatureLayer: shows a feature table; it loads when its table has
 * loaded and fails when the table fails. Unnamed, it answers its table's name.
 */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.symbology.Renderer;

public class FeatureLayer extends Layer {
    private final FeatureTable featureTable;
    private Renderer renderer;

    public FeatureLayer(FeatureTable featureTable) {
        this.featureTable = featureTable;
    }

    public FeatureTable getFeatureTable() {
        return featureTable;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public String getName() {
        String name = super.getName();
        return name.isEmpty() ? featureTable.getTableName() : name;
    }

    @Override
    void doLoad(LoadSupport s) {
        featureTable.loadAsync();
        featureTable.addDoneLoadingListener(() -> s.finish(featureTable.getLoadStatus() == LoadStatus.LOADED));
    }
}
