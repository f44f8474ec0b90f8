/* Stand-in for ArcGIS Runtime's ArcGISSublayer: one entry of a map service's "layers" list. */
package com.esri.arcgisruntime.layers;

public class ArcGISSublayer {
    private final long id;
    private final String name;
    private boolean visible;

    ArcGISSublayer(long id, String name, boolean visible) {
        this.id = id;
        this.name = name;
        this.visible = visible;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
