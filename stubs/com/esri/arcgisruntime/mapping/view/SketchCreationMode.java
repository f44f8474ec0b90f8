/* Stand-in for ArcGIS Runtime's SketchCreationMode: the geometry a sketch builds. */
package com.esri.arcgisruntime.mapping.view;

public enum SketchCreationMode {
    POINT, MULTIPOINT, POLYLINE, POLYGON, FREEHAND_LINE, FREEHAND_POLYGON
}
