/*
 * Groups point graphics from chosen map overlays into on-screen clusters and draws one numbered
 * circle per cluster in its own overlay on the map. A rebuild runs when setIndexs gets a different
 * array and whenever the map scale changes. Each rebuild clears the cached cluster data and hides
 * every point of each visible source overlay. It then merges each point into the first cluster
 * within 150 pixels or makes it the seed of a new one. _showAllClusters then draws the multi-point
 * clusters and re-shows points that stayed alone. Each cluster is a map holding a count, a
 * running-average centre, an extent and its source positions.
 */
package com.hj.arcgisComponent.layer;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.mapping.view.NavigationChangedEvent;
import com.esri.arcgisruntime.mapping.view.NavigationChangedListener;
import com.esri.arcgisruntime.symbology.CompositeSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.Symbol;
import com.esri.arcgisruntime.symbology.TextSymbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 点聚合图层类,使用方法如下：
 * 1.使用 clusterLayer=new ClusterLayer(mapview,context); 新建点聚合图层直接使用即可
 * 2.使用完后用removeGraphiclayer()移除图层
 * 3.使用 getGraphicsByClusterID(int clusterID) 根据某个聚合点的id获得聚合点内的点数据
 */

public class ClusterLayer {
    private MapView _mapView;
    private GraphicsOverlay _clusterGraphicsOverlay;
    private Context _context;
    /**
     * Clustering radius in screen pixels; _clusterTest compares the pixel distance between a point
     * and a cluster centre against it.
     */
    private final int _clusterTolerance = 150;
    /**
     * Map units per screen pixel: the visible extent width divided by the view width, e.g. a
     * 5000-unit-wide view on a 1000 px screen gives 5.
     */
    private double _clusterResolution;
    /**
     * One map per cluster with the keys count, x, y, extent (as JSON), mtype, indexs and
     * clusterID; it is rebuilt from scratch on every reclustering.
     */
    private List<Map<String, Object>> _clusterData;
    private int clusterID = 0;
    /**
     * Holds every clustered graphic, each tagged with the clusterID of its cluster.
     */
    ArrayList<Graphic> _clusterGraphics = new ArrayList<>();
    /**
     * Position of this layer's overlay in the map's overlay list, recorded when the overlay was
     * added.
     */
    private int thisindex = 0;
    /**
     * Positions in the map's overlay list of the overlays whose points are clustered; null means
     * nothing is clustered.
     */
    private int[] indexs = null;
    /**
     * Reclusters on scale changes; removeGraphiclayer takes it off the map view.
     */
    private NavigationChangedListener _navigationChangedListener;
    /**
     * Cluster circle colours (ARGB) and sizes, chosen by createClusterSymbol from the point count.
     */
    SimpleMarkerSymbol markerSymbolL = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.RED, 36);
    SimpleMarkerSymbol markerSymbolM = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.BLUE, 30);
    SimpleMarkerSymbol markerSymbolS = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.GREEN, 24);
    SimpleMarkerSymbol markerSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.YELLOW, 18);
    /**
     * 构造函数
     *
     * @param mapView
     */
    public ClusterLayer(MapView mapView, Context context) {
        // With a null map view the constructor returns before any field is set, which leaves the
        // overlay null; only setGraphicVisible, removeGraphiclayer and clear check for that.
        if (mapView == null) return;
        _clusterResolution = _getExtent(mapView.getVisibleArea()).getWidth() / mapView.getWidth();
        _mapView = mapView;
        _clusterData = new ArrayList<>();
        _clusterGraphicsOverlay = new GraphicsOverlay();
        _mapView.getGraphicsOverlays().add(_clusterGraphicsOverlay);
        // Recorded right after adding the overlay, so it is the last index in the list at that
        // moment.
        thisindex = _mapView.getGraphicsOverlays().size() - 1;
        _context = context;
        _navigationChangedListener = new NavigationChangedListener() {
            // scale starts at 0, so the first navigation event with a nonzero scale triggers a
            // rebuild. Later events rebuild only when the scale has changed, so panning alone does
            // not recluster.
            double scale=0;
            @Override
            public void navigationChanged(NavigationChangedEvent navigationChangedEvent) {
                if (scale != _mapView.getMapScale()) {
                    Log.i("change", "mapScaleChanged: ");
                    // The resolution is recomputed first because the same pixel tolerance covers a
                    // different map distance at each scale.
                    _clusterResolution = _getExtent(_mapView.getVisibleArea()).getWidth() / _mapView.getWidth();
                    _clusterData.clear();
                    _clusterGraphics.clear();
                    _clusterGraphicsOverlay.getGraphics().clear();
                    _clusterGraphics();
                }
                scale = _mapView.getMapScale();
            }
        };
        _mapView.addNavigationChangedListener(_navigationChangedListener);
    }

    public int getIndex() {
        return thisindex;
    }

    public void setIndexs(int[] index) {
        Log.i("sss", "setIndexs: "+index.toString());
        // equals on an int array compares identity. A new array with the same contents still
        // triggers a rebuild, while passing the same instance again does nothing.
        if (!index.equals(indexs)) {
            // Points of the overlays clustered so far, where they still exist, are shown again; the
            // rebuild hides those of the new overlays.
            if (indexs != null) {
                for (int old : indexs) {
                    if (old < _mapView.getGraphicsOverlays().size()) {
                        for (Graphic g : _mapView.getGraphicsOverlays().get(old).getGraphics()) g.setVisible(true);
                    }
                }
            }
            indexs = index;
            _clusterResolution = _getExtent(_mapView.getVisibleArea()).getWidth() / _mapView.getWidth();
            _clusterData.clear();
            _clusterGraphics.clear();
            _clusterGraphicsOverlay.getGraphics().clear();
            _clusterGraphics();
        }
    }

    /**
     * 获取生成的聚合图层对象
     *
     * @return
     */
    public GraphicsOverlay getGraphicLayer() {
        return _clusterGraphicsOverlay;
    }

    public void setGraphicVisible(boolean visible) {
        if (_clusterGraphicsOverlay != null)
            _clusterGraphicsOverlay.setVisible(visible);
    }

    public void removeGraphiclayer() {
        if (_mapView != null && _clusterGraphicsOverlay != null) {
            try {
                // Without its listener the layer no longer reclusters when the map zooms.
                _mapView.removeNavigationChangedListener(_navigationChangedListener);
                _mapView.getGraphicsOverlays().remove(_clusterGraphicsOverlay);
                // The graphics are cleared after the overlay leaves the map; an exception from
                // any step is caught and ignored.
                _clusterGraphicsOverlay.getGraphics().clear();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Empties only the cluster overlay; _clusterData and the hidden source points stay as they are
     * until the next rebuild.
     */
    public void clear() {
        if (_clusterGraphicsOverlay != null)
            _clusterGraphicsOverlay.getGraphics().clear();
    }

    public GraphicsOverlay getLayer() {
        return _clusterGraphicsOverlay;
    }

    /**
     * 根据某个聚合点的id获得聚合点内的点数据
     *
     * @param clusterID
     * @return
     */
    public ArrayList<Graphic> getGraphicsByClusterID(int clusterID) {
        // _clusterGraphics holds every clustered graphic tagged with its cluster, so the result is
        // all the cluster's points.
        ArrayList<Graphic> res = new ArrayList<>();
        Iterator<Graphic> iterator = _clusterGraphics.iterator();
        while (iterator.hasNext()) {
            Graphic gra = iterator.next();
            int clusterIDtemp = Integer.valueOf(gra.getAttributes().get("clusterID").toString());
            if (clusterIDtemp == clusterID) {
                res.add(gra);
            }
        }
        return res;
    }

    /**
     * 聚合
     */
    private void _clusterGraphics() {
        // IDs restart at 0 on every rebuild, so an id is meaningful only until the next scale
        // change or setIndexs call.
        clusterID = 0;
        if (indexs == null) return;
        for (int index : indexs) {
            Log.i("sss", "_clusterGraphics: "+index);
            Log.i("sss", "_clusterGraphics: "+(_mapView.getGraphicsOverlays().get(index)!=null));
            // Null or hidden overlays are skipped, so their points are neither hidden nor
            // clustered.
            if (_mapView.getGraphicsOverlays().get(index) == null) {continue;}
            GraphicsOverlay go = _mapView.getGraphicsOverlays().get(index);
            if (!go.isVisible()) continue;
            int size = go.getGraphics().size();
            for (int i = 0; i < size; i++) {
                Graphic graphic = go.getGraphics().get(i);
                //获取点的坐标，点作为参考来进行聚合
                Point refPoint = (Point) graphic.getGeometry();
                // Every point is hidden first; _showAllClusters re-shows it only if it ends up
                // alone in its cluster.
                graphic.setVisible(false);
                //判断是否当前是否至少已存在一个聚合点，不存在则创建首个聚合事件
                boolean isInCluster = false;
                int clusterSize = _clusterData.size();
                // A point joins the first cluster found within the tolerance, not the nearest one,
                // so the grouping depends on the order in which overlays and graphics are visited.
                for (int c = 0; c < clusterSize; c++) {
                    Map<String, Object> pointCluster = _clusterData.get(c);
                    //生成聚合点的中心点
                    Point clusterPoint = new Point((Double) pointCluster.get("x"), (Double) pointCluster.get("y"), _mapView.getSpatialReference());
                    //判断当前点是否在此聚合点内
                    if (_clusterTest(refPoint, clusterPoint)) {
                        //在聚合点内，把这个点添加到这个聚合点内
                        _clusterAddGraphic(graphic, pointCluster, i,index);
                        //指示为已处理
                        isInCluster = true;
                        break;
                    }
                }
                if (!isInCluster) {
                    //当前点不符合已经存在的任何一个聚合点，为其创建新的聚合
                    _clusterCreate(graphic, i, index);
                }
            }
        }
        //展示聚合图层上的所有点
        _showAllClusters();
    }

    /**
     * 将某个点添加某个聚合点中
     *
     * @param graphic
     * @param pointCluster
     */
    private void _clusterAddGraphic(Graphic graphic, Map<String, Object> pointCluster, int i, int index) {
        //获取聚合中的当前点的个数，并自增
        int clusterPointNum = (int) pointCluster.get("count");
        //获取该点的坐标，将改该点的坐标累加聚合点的坐标，并根据点的个数取平均计算出新的聚合点坐标
        Point refPoint = (Point) graphic.getGeometry();
        double cX = (double) pointCluster.get("x");
        double cY = (double) pointCluster.get("y");
        // The centre is a running average: with 2 points centred at x=10, a new point at x=16
        // gives (16 + 10*2)/3 = 12. Later tests use the moved centre.
        double newX = ((refPoint.getX() + (cX * clusterPointNum)) / (clusterPointNum + 1));
        double newY = ((refPoint.getY() + (cY * clusterPointNum)) / (clusterPointNum + 1));
        pointCluster.remove("x");
        pointCluster.remove("y");
        pointCluster.put("x", newX);
        pointCluster.put("y", newY);
        // Appends "graphic position|overlay position", e.g. "0|2,5|2" after two points from
        // overlay 2.
        pointCluster.put("indexs", pointCluster.get("indexs").toString() + "," + i + "|" + index);
        //扩展聚合范围以包含该点
        Envelope _clusterExtent = (Envelope) Geometry.fromJson(pointCluster.get("extent").toString());
        double xmin = _clusterExtent.getXMin();
        double ymin = _clusterExtent.getYMin();
        double xmax = _clusterExtent.getXMax();
        double ymax = _clusterExtent.getYMax();
        double newXMin = refPoint.getX() < xmin ? refPoint.getX() : xmin;
        double newXMax = refPoint.getX() > xmax ? refPoint.getX() : xmax;
        double newYMin = refPoint.getY() < ymin ? refPoint.getY() : ymin;
        double newYMax = refPoint.getY() > ymax ? refPoint.getY() : ymax;
        _clusterExtent = new Envelope(newXMin, newYMin, newXMax, newYMax, _mapView.getSpatialReference());
        pointCluster.remove("extent");
        pointCluster.put("extent", _clusterExtent.toJson());
        //赋值到属性表中
        pointCluster.remove("count");
        // count is updated last because its old value weights the average above.
        pointCluster.put("count", clusterPointNum + 1);
        graphic.getAttributes().put("clusterID", pointCluster.get("clusterID"));
        _clusterGraphics.add(graphic);

    }

    /**
     * 当前点不在任何聚合点中，为当前点创建一个新的聚合
     *
     * @param graphic
     */
    private void _clusterCreate(Graphic graphic, int i, int index) {
        // The seed graphic goes into _clusterGraphics, and its own attribute map gets the
        // clusterID; _clusterAddGraphic does the same for each later member.
        _clusterGraphics.add(graphic);
        Map attrs = new HashMap<String, Object>();
        attrs.put("count", 1);
        Point refPoint = (Point) graphic.getGeometry();
        // A zero-size envelope at the point starts the cluster's extent.
        Envelope _clusterExtent= new Envelope((Point) graphic.getGeometry(), 0, 0);//生成新的聚合点
        //把该点的坐标作为聚合点的坐标
        attrs.put("extent", _clusterExtent.toJson());
        attrs.put("x", refPoint.getX());
        attrs.put("y", refPoint.getY());
        attrs.put("mtype", "cluster");
        attrs.put("indexs", i + "|" + index);
        attrs.put("clusterID", clusterID);
        graphic.getAttributes().put("clusterID", clusterID);
        clusterID++;
        _clusterData.add(attrs);
    }

    /**
     * 检查当前点是否在当前聚合点的聚合范围内
     *
     * @param refPoint
     * @param clusterPoint
     * @return
     */
    private boolean _clusterTest(Point refPoint, Point clusterPoint) {
        // The distance in map units divided by map units per pixel gives screen pixels. E.g. at 10
        // units per pixel, points 1200 units apart (120 px) join, while points 1600 units apart
        // (160 px) do not.
        return Math.sqrt(Math.pow(clusterPoint.getX() - refPoint.getX(), 2) + Math.pow(clusterPoint.getY() - refPoint.getY(), 2)) / _clusterResolution <= _clusterTolerance;
    }

    /**
     * 展示所有的图层
     */
    private void _showAllClusters() {
        // Old cluster graphics are dropped before redrawing, so repeated calls do not stack
        // symbols.
        _clusterGraphicsOverlay.getGraphics().clear();
        //获取当前的聚合点且不为单个点，如果是单个点直接显示该点，如果为聚合点则获取聚合图标
        int size = _clusterData.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> point = _clusterData.get(i);
            Point p = new Point((Double) point.get("x"), (Double) point.get("y"), _mapView.getSpatialReference());
            int num = (int) point.get("count");
            if (num > 1) {
                //创建聚合点
                final Graphic graphic = new Graphic(p, point, createClusterSymbol(point));
                _clusterGraphicsOverlay.getGraphics().add(graphic);
            } else if (num == 1) {
                // A single-point cluster's indexs holds one entry, e.g. "3|1", which re-shows
                // graphic 3 of overlay 1 that clustering had hidden.
                String indexs = point.get("indexs").toString();
                Log.i("", "_showAllClusters: "+indexs);
                String [] graphicAndOverlay = indexs.split("\\|");
                // This relies on the overlay list and the graphic order being unchanged since
                // clustering.
                Graphic g =_mapView.getGraphicsOverlays().get(Integer.valueOf(graphicAndOverlay[1])).getGraphics().get(Integer.valueOf(graphicAndOverlay[0]));
                g.setVisible(true);
            }
        }
    }

    /**
     * 创建当前聚合点的聚合图标
     *
     * @param attrs
     * @return
     */
    private Symbol createClusterSymbol(Map<String, Object> attrs) {
        int num = (int) attrs.get("count");
        if (num > 1) {
            List<Symbol> symbols = new ArrayList<Symbol>();
            // Tiers by count: 2–10 use the small green circle, 11–20 the medium blue one and above
            // 20 the large red one, with a white size-18 count label on top; a count of 1 or less
            // returns null.
            if (num <= 10) {
                symbols.add(markerSymbolS);
            } else if (num > 10 && num <= 20) {
                symbols.add(markerSymbolM);
            } else if (num > 20) {
                symbols.add(markerSymbolL);
            }
            symbols.add(new TextSymbol(18, num + "", Color.WHITE,
                    TextSymbol.HorizontalAlignment.CENTER,
                    TextSymbol.VerticalAlignment.MIDDLE));
            return new CompositeSymbol(symbols);
        } else {
            return null;
        }
    }

    private Envelope _getExtent(Polygon polygon) {
        // The bounding envelope of the visible-area polygon, used only for its width.
        return polygon.getExtent();
    }
}
