/* Stand-in for ArcGIS Runtime's SketchGeometryChangedListener. */
package com.esri.arcgisruntime.mapping.view;

public interface SketchGeometryChangedListener {
    void geometryChanged(SketchGeometryChangedEvent sketchGeometryChangedEvent);
}
