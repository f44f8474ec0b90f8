/* Stand-in for ArcGIS Runtime's GraphicsOverlay: an ordered list of graphics with visibility. */
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.internal.ObservedList;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay {
    private final ObservedList<Graphic> graphics = new ObservedList<>(null);
    private boolean visible = true;

    public ListenableList<Graphic> getGraphics() {
        return graphics;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public List<Graphic> getSelectedGraphics() {
        List<Graphic> selected = new ArrayList<>();
        for (Graphic g : graphics) {
            if (g.isSelected()) {
                selected.add(g);
            }
        }
        return selected;
    }
}
