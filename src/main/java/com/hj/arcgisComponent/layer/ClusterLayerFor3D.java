/*
 * Groups point graphics from chosen graphics overlays of a SceneView into clusters by on-screen
 * distance, and draws the results on an overlay of its own. setIndexs picks the source overlays by
 * their position in the view. Each rebuild hides every source graphic. _clusterGraphics then walks
 * the points, merging each into the first cluster within tolerance or starting a new one.
 * _showAllClusters draws a counted marker for every multi-point cluster and shows the lone points
 * again. _clusterData, _clusterGraphics, the own overlay and clusterID are shared state that every
 * rebuild clears and then refills; a navigation listener repeats the rebuild whenever the view's
 * scale value changes.
 */
package com.hj.arcgisComponent.layer;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.NavigationChangedEvent;
import com.esri.arcgisruntime.mapping.view.NavigationChangedListener;
import com.esri.arcgisruntime.mapping.view.SceneView;
import com.esri.arcgisruntime.symbology.CompositeSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.Symbol;
import com.esri.arcgisruntime.symbology.TextSymbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterLayerFor3D {
    private SceneView _mapView;
    private GraphicsOverlay _clusterGraphicsOverlay;
    /**
     * Map units per screen pixel; _clusterTest divides map distances by it so the tolerance is
     * measured in pixels.
     */
    private double _clusterResolution;
    //聚合容差值
    private final int _clusterTolerance = 150;
    private Context _context;
    /**
     * Next ID for a new cluster; reset to 0 at the start of every rebuild, so IDs count from 0 in
     * creation order.
     */
    private int clusterID = 0;
    /**
     * Holds every clustered graphic: the first of each cluster, added in _clusterCreate, and the
     * later members, added in _clusterAddGraphic, each carrying its clusterID attribute.
     */
    ArrayList<Graphic> _clusterGraphics = new ArrayList<>();
    /**
     * Position of this class's own overlay in the view's overlay list, taken right after the
     * constructor adds it.
     */
    private int thisindex = 0;
    /**
     * Positions of the source overlays in the view's overlay list; null until setIndexs is called,
     * and while null every rebuild draws nothing.
     */
    private int[] indexs = null;
    /**
     * Rebuilds on scale changes; removeGraphiclayer takes it off the view.
     */
    private NavigationChangedListener _navigationChangedListener;

    //注明图层的标签
    private static String TAG = "ClusterLayerFor3D";

    public int getIndex(){
        return thisindex;
    }

    /**
     * Replaces the source overlays and rebuilds at once; indexs must be non-null. Arrays compare
     * by identity, so passing the same array object again, even with changed contents, skips the
     * rebuild.
     */
    public void setIndexs(int[] indexs){
        Log.i("sss","setIndexs: "+indexs.toString());
        if (!indexs.equals(this.indexs)){
            // Points of the overlays clustered so far, where they still exist, are shown again; the
            // rebuild hides those of the new overlays.
            if (this.indexs != null){
                for (int old : this.indexs){
                    if (old < _mapView.getGraphicsOverlays().size()){
                        for (Graphic g : _mapView.getGraphicsOverlays().get(old).getGraphics()) g.setVisible(true);
                    }
                }
            }
            this.indexs = indexs;
            // Extent width divided by view width in pixels gives map units per pixel; for example,
            // 3000 over 1000 px is 3 per pixel.
            _clusterResolution = _getExtent((Polygon)_mapView.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY).getTargetGeometry()).getWidth() / _mapView.getWidth();
            // Old clusters are dropped first; otherwise new points would be merged into clusters
            // from the previous pass.
            this._clusterData.clear();
            this._clusterGraphics.clear();
            this._clusterGraphicsOverlay.getGraphics().clear();
            _clusterGraphics();
        }

    }


    /**
     * One map per cluster, keyed count, x, y (the running centre), extent (an envelope as JSON),
     * mtype, indexs ("graphicIndex|layerIndex" entries joined by commas) and clusterID; the map
     * also becomes the cluster graphic's attributes.
     */
    private List<Map<String, Object>> _clusterData;

    public GraphicsOverlay getGraphicLayer(){
        return this._clusterGraphicsOverlay;
    }


    public void setGraphicVisible(boolean b){
        if (_clusterGraphicsOverlay!= null){
            _clusterGraphicsOverlay.setVisible(b);
        }
    }

    /**
     * Stops the rebuilds on navigation, detaches the own overlay from the view and empties it; any
     * exception is swallowed, and the field keeps its reference, so getLayer still returns the
     * overlay.
     */
    public void removeGraphiclayer(){

        if (_mapView != null && _clusterGraphicsOverlay != null){
            try {
                _mapView.removeNavigationChangedListener(_navigationChangedListener);
                _mapView.getGraphicsOverlays().remove(_clusterGraphicsOverlay);
                _clusterGraphicsOverlay.getGraphics().clear();
            }catch (Exception e){

            }

        }


    }

    /**
     * Empties only the own overlay; the cluster data and the hidden source graphics stay as they
     * are.
     */
    public void clear(){
        if (_clusterGraphicsOverlay!=null){
            _clusterGraphicsOverlay.getGraphics().clear();
        }

    }

    public GraphicsOverlay getLayer(){
        return this._clusterGraphicsOverlay;
    }

    /**
     * Scans every clustered graphic, and IDs restart from 0 each rebuild, so the result holds the
     * points of that cluster in the current pass.
     */
    public ArrayList<Graphic> getGraphicsByClusterID(int clusterID){
        ArrayList<Graphic> arrayList = new ArrayList<>();
        for (Graphic graphic : _clusterGraphics){
            if (Integer.valueOf(graphic.getAttributes().get("clusterID").toString()) == clusterID){
                arrayList.add(graphic);
            }
        }
        return arrayList;
    }

    /**
     * Adds a new graphics overlay to the view for cluster output and subscribes to navigation
     * changes. A null view returns early and leaves every field null. Because indexs is still
     * null, the first _clusterGraphics call only resets clusterID, and nothing is drawn until
     * setIndexs.
     */
    public ClusterLayerFor3D(final SceneView mapView, Context context){
        if (mapView == null){
            return;
        }
        Log.i(TAG, "ClusterLayerFor3D: ");
        // Here the resolution is the raw extent width, not a per-pixel value; setIndexs and the
        // listener replace it before any clustering reads it.
        _clusterResolution = _getExtent((Polygon)mapView.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY).getTargetGeometry()).getWidth();
        Log.i(TAG, "ClusterLayerFor3D2: ");
        _mapView = mapView;
        _clusterData = new ArrayList<>();
        _clusterGraphicsOverlay = new GraphicsOverlay();
        _mapView.getGraphicsOverlays().add(_clusterGraphicsOverlay);
        // The overlay was just appended, so its position is the list size minus one.
        thisindex = _mapView.getGraphicsOverlays().size()-1;
        _context = context;
        _clusterGraphics();
        Log.i(TAG, "ClusterLayerFor3D: ");

        _navigationChangedListener = new NavigationChangedListener() {
            // Last view scale seen; it starts at 0, so the first event rebuilds.
            double scale = 0;
            @Override
            public void navigationChanged(NavigationChangedEvent navigationChangedEvent) {
                Log.i("change","mapScaleChanged2: ");
                // Only a change in the view's scale triggers a rebuild; navigation that leaves the
                // scale unchanged does not.
                if (mapView.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetScale() !=scale){
                    Log.i("change","mapScaleChanged: ");
                    _clusterResolution = _getExtent((Polygon)mapView.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY).getTargetGeometry()).getWidth() / _mapView.getWidth();
                    _clusterData.clear();
                    _clusterGraphics.clear();
                    _clusterGraphicsOverlay.getGraphics().clear();
                    _clusterGraphics();
                    scale = mapView.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetScale();
                }
            }
        };
        mapView.addNavigationChangedListener(_navigationChangedListener);

    }

    /**
     * Runs one greedy pass. Clusters form in the order of indexs and then of the graphics within
     * each overlay. Each point joins the first cluster whose current centre lies within 150
     * pixels, which is not necessarily the nearest. Invisible overlays are skipped, and their
     * graphics keep their visibility.
     */
    private void _clusterGraphics(){

        clusterID = 0;

        if (indexs == null){
            return;
        }

        for (final int overlayIndex:indexs) {
            Log.i("sss","_clusterGraphics: "+overlayIndex);
            Log.i("sss","_clusterGraphics: "+(_mapView.getGraphicsOverlays().get(overlayIndex)!=null));


           // Each index must lie within the view's overlay list, because List.get throws for an
           // out-of-range index rather than returning null.
           if (_mapView.getGraphicsOverlays().get(overlayIndex)==null){
               continue;
           }


            GraphicsOverlay graphicsOverlay = _mapView.getGraphicsOverlays().get(overlayIndex);


            if (!graphicsOverlay.isVisible()){
                continue;
            }

            final int length = graphicsOverlay.getGraphics().size();

            for (int i = 0;i<length;i++) {
                Graphic g = graphicsOverlay.getGraphics().get(i);

                // Every graphic in a source overlay must have Point geometry, or this cast throws.
                final Point testGeo = (Point) g.getGeometry();
                // Hidden here; _showAllClusters shows it again only if it ends up alone in its
                // cluster.
                g.setVisible(false);
                boolean isInCluster = false;
                // The search includes clusters created from overlays already processed, so points
                // on different overlays can merge.
                int length2 = _clusterData.size();
                for (int j = 0;j<length2;j++){
                    Map<String,Object> clusterItem = _clusterData.get(j);
                    Point clusterItemCenter = new Point((Double) clusterItem.get("x"), (Double) clusterItem.get("y"), _mapView.getSpatialReference());

                    if (_clusterTest(testGeo, clusterItemCenter)){
                        //孤立实测点保存index,图层值， 聚合点保存Point
                        _clusterAddGraphic(g, clusterItem, i,overlayIndex);
                        isInCluster = true;
                        break;
                    }
                }
                if (!isInCluster){
                    _clusterCreate(g,i,overlayIndex);
                }
            }
        }

        _showAllClusters();

    }

    /**
     * 将之前并入到聚合中的点加入聚合中
     * @param graphic
     * @param cluster
     * @param graphicIndex 序列
     * @param layerIndex 图形图层
     */
    private void _clusterAddGraphic(Graphic graphic,Map<String,Object> cluster, int graphicIndex,int layerIndex){

        int n = (int) cluster.get("count");
        Point clusterCoords = (Point) graphic.getGeometry();
        double cX = (double) cluster.get("x");
        double cY = (double) cluster.get("y");
        //根据聚合中保存的pointCount 每次聚合都加在原有坐标中
        double x = (clusterCoords.getX() + cX * n) / (n + 1);
        double y = (clusterCoords.getY() + cY * n) / (n + 1);
        cluster.remove("x");
        cluster.remove("y");
        cluster.put("x",x);
        cluster.put("y",y);

        // Appends another "graphicIndex|layerIndex" entry; for example, "3|2" becomes "3|2,7|2".
        String indexs = new StringBuilder(cluster.get("indexs").toString()).append(",").append(graphicIndex).append("|").append(layerIndex).toString();

        cluster.put("indexs",indexs);

        //范围 聚合的范围是聚合所有要素组成的范围 每次都重新生成
        Envelope extent = (Envelope)Geometry.fromJson(cluster.get("extent").toString());
        double xmin = extent.getXMin();
        double ymin = extent.getYMin();
        double xmax = extent.getXMax();
        double ymax = extent.getYMax();
        xmin = clusterCoords.getX() < xmin ? clusterCoords.getX() : xmin;
        xmax = clusterCoords.getX() > xmax ? clusterCoords.getX() : xmax;
        ymin = clusterCoords.getY() < ymin ? clusterCoords.getY() : ymin;
        ymax = clusterCoords.getY() > ymax ? clusterCoords.getY() : ymax;
        Envelope newExtent = new Envelope(xmin, ymin, xmax, ymax, _mapView.getSpatialReference());
        cluster.remove("extent");
        cluster.put("extent",newExtent.toJson());
        cluster.remove("count");
        cluster.put("count",n + 1);
        graphic.getAttributes().put("clusterID",cluster.get("clusterID"));
        _clusterGraphics.add(graphic);

    }

    /**
     * 与周围图形未满足聚合容差，则单独创建一个聚合点。其余的计算会被加入到这个聚合点中
     * @param graphic
     * @param graphicIndex
     * @param layerIndex
     */
    private void _clusterCreate(Graphic graphic,int graphicIndex,int layerIndex){
        // The graphic that opens a cluster becomes its seed and receives the clusterID attribute;
        // _clusterAddGraphic tags each later member the same way.
        _clusterGraphics.add(graphic);
        Map<String,Object> newClusterMap = new HashMap<String,Object>();
        newClusterMap.put("count",1);
        Point coords = (Point)graphic.getGeometry();
        // A zero-size envelope at the point, which _clusterAddGraphic grows as members join.
        newClusterMap.put("extent",new Envelope((Point) graphic.getGeometry(),0.00d,0.00d).toJson());
        newClusterMap.put("x",coords.getX());
        newClusterMap.put("y",coords.getY());
        newClusterMap.put("mtype","cluster");

        // A single entry with no comma, which _showAllClusters relies on when count is 1.
        newClusterMap.put("indexs",graphicIndex+"|"+layerIndex);

        newClusterMap.put("clusterID",clusterID);
        graphic.getAttributes().put("clusterID",clusterID);
        clusterID++;
        _clusterData.add(newClusterMap);
    }



    /**
     * Converts the straight-line map distance to pixels; for example, points 300 units apart at 3
     * units per pixel are 100 px apart, within 150, so they merge.
     */
    private boolean _clusterTest(Point p1,Point p2) {
        double distance = Math.sqrt(Math.pow((p2.getX() - p1.getX()), 2) + Math.pow((p2.getY() - p1.getY()), 2));
        distance = distance / _clusterResolution;
        return distance <= _clusterTolerance;
    }

    private void _showAllClusters(){

        // Drawn graphics are replaced wholesale from _clusterData on every call.
        _clusterGraphicsOverlay.getGraphics().clear();

        int length = _clusterData.size();
        for (int i = 0;i<length;i++){
            Map<String,Object> c = _clusterData.get(i);
            Point p = new Point((Double) c.get("x"),(Double) c.get("y"), _mapView.getSpatialReference());

            int count = (int)c.get("count");
            if (count>1){
                // The cluster graphic carries the cluster map as its attributes, so clusterID,
                // count and indexs can be read back from it.
                Graphic g = new Graphic(p, c, createClusterSymbol(c));
                _clusterGraphicsOverlay.getGraphics().add(g);
            }else {
                if (count==1){
                    //其余图层显示单点

                    String indexs = c.get("indexs").toString();
                    Log.i("","_showAllClusters: "+indexs);
                    // "3|2" splits into graphic index 3 and overlay index 2. These are positions
                    // in the lists as they stood during the pass, so later changes to the overlays
                    // would resolve to a different graphic.
                    String[] graphicAndOverlay = indexs.split("\\|");

                    Graphic g = _mapView.getGraphicsOverlays().get(Integer.valueOf(graphicAndOverlay[1])).getGraphics().get(Integer.valueOf(graphicAndOverlay[0]));

                    g.setVisible(true);
                }
            }

        }
    }

    /**
     * Shared symbol instances reused by every cluster graphic; marker size grows with the count
     * band.
     */
    SimpleMarkerSymbol markerSymbolL = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,Color.RED,36.0f);
    SimpleMarkerSymbol markerSymbolM = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,Color.BLUE,30.0f);
    SimpleMarkerSymbol markerSymbolS = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,Color.GREEN,24.0f);
    SimpleMarkerSymbol  markerSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,Color.YELLOW,18.0f);

    /**
     * A count up to 10 uses the 24-size marker, 11 to 20 the 30-size and above 20 the 36-size,
     * each with the count in centred white text on top; for example, 15 gives markerSymbolM with
     * "15". Returns null for one or fewer, which _showAllClusters never asks for.
     */
    private Symbol createClusterSymbol(Map<String,Object> c){
        int count = (int)c.get("count");
        if (count>1) {
            List<Symbol> symbols = new ArrayList<Symbol>();
            if (count <= 10) {
                symbols.add(markerSymbolS);
            }else if (count>10 && count<=20) {
                symbols.add(markerSymbolM);
            }else if (count>20){
                symbols.add(markerSymbolL);
            }

            symbols.add(new TextSymbol(18, count + "", Color.WHITE, TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE));
            return new CompositeSymbol(symbols);
        }else {
            return null;
        }
    }
    /**
     * 获取多边形的外包矩形范围
     * @param polygon
     * @return
     */
    private Envelope _getExtent(Polygon polygon) {
        // Returns the polygon's own envelope; callers need the viewpoint target to be a Polygon
        // for their cast, and read only its width.
        Log.i("_getExtent","_getExtent: "+polygon.getExtent().toJson());
        return polygon.getExtent();
    }


}
