/* Stand-in for ArcGIS Runtime's Graphic: geometry, symbol, its own mutable attribute map, visibility and selection. */
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.Symbol;

import java.util.LinkedHashMap;
import java.util.Map;

public class Graphic {
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    /**
     * Geometry and symbol are final here with no setter, unlike the ArcGIS Graphic, whose
     * setGeometry and setSymbol replace them.
     */
    private final Geometry geometry;
    private final Symbol symbol;
    private volatile boolean visible = true;
    private boolean selected;

    public Graphic(Geometry geometry, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
    }

    public Graphic(Geometry geometry, Map<String, Object> attributes, Symbol symbol) {
        this(geometry, symbol);
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
