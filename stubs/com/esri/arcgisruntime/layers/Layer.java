/*
 * Stand-in for ArcGIS Runtime's Layer: a loadable with a name (never null), visibility, spatial
 * reference and full extent. Each layer type gives its own load action (doLoad).
 */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.internal.SupportedLoadable;

public abstract class Layer implements SupportedLoadable {
    private final LoadSupport load = new LoadSupport(this, this::doLoad);
    private String name = "";
    private boolean visible = true;
    volatile SpatialReference spatialReference;
    Envelope fullExtent;

    Layer() {
    }

    /** Loads the layer; calls s.finish(ok) now or later from any thread. */
    void doLoad(LoadSupport s) {
        s.finish(true);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The layer's spatial reference, or null while it is not known (e.g. a service not loaded yet). */
    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    @Override
    public LoadSupport loadSupport() {
        return load;
    }
}
