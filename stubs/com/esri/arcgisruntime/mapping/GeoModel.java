/*
 * Stand-in for ArcGIS Runtime's GeoModel, the base of ArcGISMap and ArcGISScene: a basemap (never
 * null), operational layers and scale limits. It loads LOADED at once. While a view shows it, it
 * loads itself and every base, reference and operational layer, also layers added later.
 */
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.internal.SupportedLoadable;
import com.esri.arcgisruntime.internal.ObservedList;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.util.ListenableList;

public abstract class GeoModel implements SupportedLoadable {
    private final LoadSupport load = new LoadSupport(this, s -> s.finish(true));
    private final ObservedList<Layer> operationalLayers = new ObservedList<>(this::layerAdded);
    private Basemap basemap;
    private double minScale, maxScale;
    private int views;

    GeoModel() {
        setBasemap(new Basemap());
    }

    public Basemap getBasemap() {
        return basemap;
    }

    public void setBasemap(Basemap basemap) {
        this.basemap = basemap == null ? new Basemap() : basemap;
        this.basemap.model = this;
        if (views > 0) {
            this.basemap.getBaseLayers().forEach(Layer::loadAsync);
            this.basemap.referenceLayers.forEach(Layer::loadAsync);
        }
    }

    public ListenableList<Layer> getOperationalLayers() {
        return operationalLayers;
    }

    /** The most zoomed-out scale allowed (0: none). */
    public double getMinScale() {
        return minScale;
    }

    public void setMinScale(double minScale) {
        this.minScale = minScale;
    }

    /** The most zoomed-in scale allowed (0: none). */
    public double getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    /** The spatial reference of the first base layer that has one, else null. */
    public SpatialReference getSpatialReference() {
        for (Layer l : basemap.getBaseLayers()) {
            if (l.getSpatialReference() != null) {
                return l.getSpatialReference();
            }
        }
        return null;
    }

    /** Called by a view that starts (true) or stops (false) showing this model. */
    public void setShownInView(boolean shown) {
        views += shown ? 1 : -1;
        if (shown) {
            loadAsync();
            setBasemap(basemap);
            operationalLayers.forEach(Layer::loadAsync);
        }
    }

    void layerAdded(Layer layer) {
        if (views > 0) {
            layer.loadAsync();
        }
    }

    @Override
    public LoadSupport loadSupport() {
        return load;
    }
}
