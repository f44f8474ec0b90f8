/*
 * Stand-in for ArcGIS Runtime's SceneView: the 3D GeoView, in WGS84 (4326). It looks straight down
 * at the camera's ground point (lon, lat); the camera's altitude gives the scale by the rule
 * "visible width = 2 x altitude": scale = altitude * 2 / widthPx * 96 / 0.0254 (a camera without a
 * positive altitude keeps the current scale). Its bounding viewpoint is a Polygon.
 */
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.ArcGISScene;
import com.esri.arcgisruntime.mapping.Viewpoint;

public class SceneView extends GeoView {
    private ArcGISScene scene;

    public SceneView(Context context) {
        super(context);
    }

    public ArcGISScene getScene() {
        return scene;
    }

    public void setScene(ArcGISScene scene) {
        setModel(scene);
        this.scene = scene;
    }

    @Override
    public SpatialReference getSpatialReference() {
        return SpatialReference.create(4326);
    }

    public void setViewpointCamera(Camera camera) {
        Point location = (Point) GeometryEngine.project(camera.getLocation(), getSpatialReference());
        double altitude = location.getZ();
        double scale = altitude > 0 ? altitude * 2 / widthPx() / METRES_PER_PIXEL_AT_SCALE_1 : Double.NaN;
        setView(new Point(location.getX(), location.getY(), getSpatialReference()), scale);
    }

    /** A viewpoint with a camera is applied through the camera; others as on any GeoView. */
    @Override
    public void setViewpoint(Viewpoint viewpoint) {
        if (viewpoint.getCamera() != null) {
            setViewpointCamera(viewpoint.getCamera());
        } else {
            super.setViewpoint(viewpoint);
        }
    }

    /** The ground point under the screen point, or null where the view shows no globe there (beyond the poles). */
    public Point screenToBaseSurface(android.graphics.Point screenPoint) {
        Point p = toMap(screenPoint.x, screenPoint.y);
        return Math.abs(p.getY()) > 90 ? null : p;
    }

    @Override
    Geometry boundingGeometry() {
        return visibleArea();
    }

    /** True while the view is attached to a window and neither paused nor disposed. */
    @Override
    public boolean isActivated() {
        return isAttachedToWindow() && !paused && !disposed;
    }
}
