/* Stand-in for ArcGIS Runtime's Viewpoint: a target geometry with a scale (NaN when none) and an optional camera. */
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.view.Camera;

public class Viewpoint {
    public enum Type {
        BOUNDING_GEOMETRY, CENTER_AND_SCALE
    }

    private final Geometry targetGeometry;
    private final double targetScale;
    private final Camera camera;

    public Viewpoint(Point center, double scale) {
        this(center, scale, null);
    }

    public Viewpoint(Envelope targetExtent, Camera camera) {
        this(targetExtent, Double.NaN, camera);
    }

    /** A viewpoint of an area (an envelope or polygon) without scale. */
    public Viewpoint(Geometry targetExtent) {
        this(targetExtent, Double.NaN, null);
    }

    private Viewpoint(Geometry targetGeometry, double targetScale, Camera camera) {
        this.targetGeometry = targetGeometry;
        this.targetScale = targetScale;
        this.camera = camera;
    }

    public Geometry getTargetGeometry() {
        return targetGeometry;
    }

    public double getTargetScale() {
        return targetScale;
    }

    public Camera getCamera() {
        return camera;
    }
}
