/*
 * Stand-in for ArcGIS Runtime's GeoView, the base of MapView and SceneView: an Android FrameLayout
 * that draws nothing but keeps a view state from which everything the runtime answers is computed.
 *
 * View state: a centre in the view's spatial reference (SR), a scale (unset: the scale that shows
 * the whole world width, 40075016.68557849 m, across the view) and rotation 0. The pixel size is
 * getWidth()/getHeight(), or the display size while not laid out. At 96 dpi one pixel covers
 * scale * 0.0254 / 96 metres, divided by 111319.49079327357 m per degree for geographic SRs.
 * Screen (sx, sy) maps to (cx + (sx - w/2) * res, cy - (sy - h/2) * res). The scale is kept within
 * the model's min/max scale when those are > 0. When the view SR changes (the map's first base
 * layer now knows its SR) the centre is re-projected. Each change of centre, scale or size fires
 * the viewpoint and then the navigation listeners on the calling thread.
 */
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.ObservedList;
import com.esri.arcgisruntime.internal.Task;
import com.esri.arcgisruntime.mapping.GeoModel;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GeoView extends FrameLayout {
    static final double METRES_PER_DEGREE = 111319.49079327357;
    static final double WORLD_WIDTH_METRES = 40075016.68557849;
    static final double METRES_PER_PIXEL_AT_SCALE_1 = 0.0254 / 96;

    private final ObservedList<GraphicsOverlay> graphicsOverlays = new ObservedList<>(null);
    private final List<ViewpointChangedListener> viewpointListeners = new CopyOnWriteArrayList<>();
    private final List<NavigationChangedListener> navigationListeners = new CopyOnWriteArrayList<>();
    private Point center;
    private double scale = Double.NaN;
    private GeoModel model;
    private Callout callout;
    private boolean attributionTextVisible = true;
    boolean paused, disposed;

    GeoView(Context context) {
        super(context);
    }

    public abstract SpatialReference getSpatialReference();

    void setModel(GeoModel newModel) {
        if (model != null) {
            model.setShownInView(false);
        }
        model = newModel;
        if (model != null && !disposed) {
            model.setShownInView(true);
        }
    }

    public ListenableList<GraphicsOverlay> getGraphicsOverlays() {
        return graphicsOverlays;
    }

    public void addViewpointChangedListener(ViewpointChangedListener listener) {
        viewpointListeners.add(listener);
    }

    public void addNavigationChangedListener(NavigationChangedListener listener) {
        navigationListeners.add(listener);
    }

    public boolean removeNavigationChangedListener(NavigationChangedListener listener) {
        return navigationListeners.remove(listener);
    }

    public void setAttributionTextVisible(boolean visible) {
        attributionTextVisible = visible;
    }

    public boolean isAttributionTextVisible() {
        return attributionTextVisible;
    }

    public Callout getCallout() {
        if (callout == null) {
            callout = new Callout(this);
        }
        return callout;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Ends the view: listeners are dropped, the model is let go and the callout is removed. */
    public void dispose() {
        if (callout != null) {
            callout.dismiss();
        }
        setModel(null);
        viewpointListeners.clear();
        navigationListeners.clear();
        disposed = true;
    }

    // ---- view state -------------------------------------------------------------------------

    int widthPx() {
        int w = getWidth();
        return w > 0 ? w : Math.max(1, getResources().getDisplayMetrics().widthPixels);
    }

    int heightPx() {
        int h = getHeight();
        return h > 0 ? h : Math.max(1, getResources().getDisplayMetrics().heightPixels);
    }

    /** The centre in the current view SR (re-projected when the SR changed). */
    Point center() {
        SpatialReference sr = getSpatialReference();
        if (center == null) {
            center = new Point(0, 0, sr);
        } else if (!sr.equals(center.getSpatialReference())) {
            try {
                center = (Point) GeometryEngine.project(center, sr);
            } catch (IllegalArgumentException e) {
                center = new Point(center.getX(), center.getY(), sr);
            }
        }
        return center;
    }

    double clampScale(double s) {
        if (model != null && model.getMinScale() > 0) {
            s = Math.min(s, model.getMinScale());
        }
        if (model != null && model.getMaxScale() > 0) {
            s = Math.max(s, model.getMaxScale());
        }
        return s;
    }

    double scale() {
        double s = Double.isNaN(scale) ? WORLD_WIDTH_METRES / widthPx() / METRES_PER_PIXEL_AT_SCALE_1 : scale;
        return clampScale(s);
    }

    /** View units (metres or degrees) per pixel. */
    double resolution() {
        double metres = scale() * METRES_PER_PIXEL_AT_SCALE_1;
        return getSpatialReference().isGeographic() ? metres / METRES_PER_DEGREE : metres;
    }

    Point toMap(double sx, double sy) {
        Point c = center();
        double r = resolution();
        return new Point(c.getX() + (sx - widthPx() / 2.0) * r, c.getY() - (sy - heightPx() / 2.0) * r, c.getSpatialReference());
    }

    /** Screen position of a map point (projected to the view SR first; no SR means view SR). */
    double[] toScreen(Point p) {
        Point q = (Point) GeometryEngine.project(p, getSpatialReference());
        Point c = center();
        double r = resolution();
        return new double[]{widthPx() / 2.0 + (q.getX() - c.getX()) / r, heightPx() / 2.0 - (q.getY() - c.getY()) / r};
    }

    Polygon visibleArea() {
        int w = widthPx(), h = heightPx();
        return new Polygon(Arrays.asList(toMap(0, 0), toMap(w, 0), toMap(w, h), toMap(0, h)), getSpatialReference());
    }

    /** The target of a BOUNDING_GEOMETRY viewpoint: the visible area's envelope. */
    Geometry boundingGeometry() {
        return visibleArea().getExtent();
    }

    /**
     * Moves the view to a centre (any SR it can be projected from; null keeps the centre) and a
     * scale (NaN keeps it), then fires the listeners if anything changed.
     */
    void setView(Point newCenter, double newScale) {
        if (disposed) {
            return;
        }
        Point before = center();
        double scaleBefore = scale();
        if (newCenter != null) {
            Point c = (Point) GeometryEngine.project(newCenter, getSpatialReference());
            center = new Point(c.getX(), c.getY(), getSpatialReference());
        }
        if (!Double.isNaN(newScale) && newScale > 0) {
            scale = clampScale(newScale);
        }
        Point after = center();
        if (after.getX() != before.getX() || after.getY() != before.getY() || scale() != scaleBefore) {
            fireChanged();
        }
    }

    void pan(double dxPx, double dyPx) {
        setView(toMap(widthPx() / 2.0 + dxPx, heightPx() / 2.0 + dyPx), Double.NaN);
    }

    void zoom(double factor) {
        setView(null, scale() * factor);
    }

    void fireChanged() {
        if (disposed) {
            return;
        }
        if (callout != null && callout.isShowing()) {
            callout.place();
        }
        for (ViewpointChangedListener l : viewpointListeners) {
            l.viewpointChanged(new ViewpointChangedEvent(this));
        }
        for (NavigationChangedListener l : navigationListeners) {
            l.navigationChanged(new NavigationChangedEvent(this));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fireChanged();
    }

    // ---- viewpoints and identify ------------------------------------------------------------

    /**
     * BOUNDING_GEOMETRY: the visible area (an Envelope on a MapView, a Polygon on a SceneView);
     * CENTER_AND_SCALE: the centre Point with the scale. Both in the view SR.
     */
    public Viewpoint getCurrentViewpoint(Viewpoint.Type type) {
        if (type == Viewpoint.Type.BOUNDING_GEOMETRY) {
            return new Viewpoint(boundingGeometry());
        }
        return new Viewpoint(center(), scale());
    }

    /**
     * A point target centres the view (with its scale when it has one); an area target is
     * centred and fitted into the view.
     */
    public void setViewpoint(Viewpoint viewpoint) {
        Geometry target = viewpoint.getTargetGeometry();
        if (target instanceof Point) {
            setView((Point) target, viewpoint.getTargetScale());
        } else if (target != null) {
            Envelope e = (Envelope) GeometryEngine.project(target.getExtent(), getSpatialReference());
            double perPixel = Math.max(e.getWidth() / widthPx(), e.getHeight() / heightPx());
            if (getSpatialReference().isGeographic()) {
                perPixel *= METRES_PER_DEGREE;
            }
            setView(e.getCenter(), perPixel / METRES_PER_PIXEL_AT_SCALE_1);
        }
    }

    /**
     * The visible graphics of the visible overlays whose geometry lies within tolerance pixels
     * of the screen point (areas and lines: the point inside, or within tolerance of, their
     * projected extent). The future is already complete; its listeners are posted.
     */
    public ListenableFuture<List<IdentifyGraphicsOverlayResult>> identifyGraphicsOverlaysAsync(
            android.graphics.Point screenPoint, double tolerance, boolean returnPopupsOnly) {
        List<IdentifyGraphicsOverlayResult> results = new ArrayList<>();
        for (GraphicsOverlay overlay : new ArrayList<>(graphicsOverlays)) {
            if (!overlay.isVisible()) {
                continue;
            }
            List<Graphic> hits = new ArrayList<>();
            for (Graphic g : new ArrayList<>(overlay.getGraphics())) {
                if (g.isVisible() && g.getGeometry() != null && hit(g.getGeometry(), screenPoint.x, screenPoint.y, tolerance)) {
                    hits.add(g);
                }
            }
            if (!hits.isEmpty()) {
                results.add(new IdentifyGraphicsOverlayResult(overlay, hits));
            }
        }
        return Task.done(results);
    }

    private boolean hit(Geometry g, double sx, double sy, double tolerance) {
        try {
            Envelope e = g.getExtent();
            double[] a = toScreen(new Point(e.getXMin(), e.getYMax(), e.getSpatialReference()));
            double[] b = toScreen(new Point(e.getXMax(), e.getYMin(), e.getSpatialReference()));
            double dx = Math.max(0, Math.max(a[0] - sx, sx - b[0]));
            double dy = Math.max(0, Math.max(a[1] - sy, sy - b[1]));
            return Math.hypot(dx, dy) <= tolerance;
        } catch (RuntimeException unprojectable) {
            return false;
        }
    }
}
