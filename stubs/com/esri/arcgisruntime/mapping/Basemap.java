/*
 * Stand-in for ArcGIS Runtime's Basemap: base layers (and reference layers). A style basemap only
 * records its style; its base layers start empty (nothing is fetched). Layers added while the
 * owning map is shown load.
 */
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.internal.ObservedList;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.List;

public class Basemap {
    GeoModel model;
    private final BasemapStyle style;
    private final ObservedList<Layer> baseLayers = new ObservedList<>(this::layerAdded);
    final ObservedList<Layer> referenceLayers = new ObservedList<>(this::layerAdded);

    public Basemap() {
        style = null;
    }

    public Basemap(Layer baseLayer) {
        this();
        baseLayers.add(baseLayer);
    }

    public Basemap(List<Layer> baseLayers, List<Layer> referenceLayers) {
        this();
        if (baseLayers != null) {
            this.baseLayers.addAll(baseLayers);
        }
        if (referenceLayers != null) {
            this.referenceLayers.addAll(referenceLayers);
        }
    }

    public Basemap(BasemapStyle style) {
        this.style = style;
    }

    public BasemapStyle getStyle() {
        return style;
    }

    public ListenableList<Layer> getBaseLayers() {
        return baseLayers;
    }

    private void layerAdded(Layer layer) {
        if (model != null) {
            model.layerAdded(layer);
        }
    }
}
