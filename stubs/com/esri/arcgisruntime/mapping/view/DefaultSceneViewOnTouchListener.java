/* Stand-in for ArcGIS Runtime's DefaultSceneViewOnTouchListener: pan, zoom and tap gestures on a SceneView (see GeoViewTouchListener). */
package com.esri.arcgisruntime.mapping.view;

public class DefaultSceneViewOnTouchListener extends GeoViewTouchListener {
    protected final SceneView mSceneView;

    public DefaultSceneViewOnTouchListener(SceneView sceneView) {
        super(sceneView.getContext(), sceneView);
        mSceneView = sceneView;
    }
}
