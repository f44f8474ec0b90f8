/* Stand-in for ArcGIS Runtime's SketchGeometryChangedEvent: the sketch geometry after a change. */
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.EventObject;

public class SketchGeometryChangedEvent extends EventObject {
    private final Geometry geometry;

    public SketchGeometryChangedEvent(SketchEditor source, Geometry geometry) {
        super(source);
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
