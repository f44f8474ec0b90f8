/*
 * Stand-in for ArcGIS Runtime's ServiceFeatureTable: a feature service layer url. Loading GETs
 * url?f=json (name from "name"); queryFeaturesAsync GETs url/query with the filter geometry as Esri
 * JSON and answers the features[].attributes. Both run on a background thread; a failed request,
 * an HTTP error or an "error" answer fails the load or the future.
 */
package com.esri.arcgisruntime.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.internal.Rt;
import com.esri.arcgisruntime.internal.Task;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceFeatureTable extends FeatureTable {
    public enum QueryFeatureFields {
        IDS_ONLY, MINIMUM, LOAD_ALL
    }

    private final String uri;

    public ServiceFeatureTable(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    @Override
    void doLoad(LoadSupport s) {
        Rt.BACKGROUND.execute(() -> {
            try {
                JSONObject info = Rt.getJson(Rt.withQuery(uri, "f=json"));
                tableName = info.getString("name") == null ? "" : info.getString("name");
                s.finish(true);
            } catch (Exception e) {
                s.finish(false);
            }
        });
    }

    /**
     * The fields argument is ignored here and every query asks for all attributes (outFields=*),
     * whereas in ArcGIS Runtime IDS_ONLY and MINIMUM return fewer fields.
     */
    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters parameters, QueryFeatureFields fields) {
        StringBuilder q = new StringBuilder("f=json&outFields=*&where=1=1");
        Geometry g = parameters == null ? null : parameters.getGeometry();
        if (g != null) {
            String type = g instanceof Envelope ? "esriGeometryEnvelope" : g instanceof Polygon ? "esriGeometryPolygon"
                    : g instanceof Polyline ? "esriGeometryPolyline" : g instanceof Multipoint ? "esriGeometryMultipoint"
                    : "esriGeometryPoint";
            q.append("&geometry=").append(URLEncoder.encode(g.toJson(), StandardCharsets.UTF_8))
                    .append("&geometryType=").append(type);
            if (g.getSpatialReference() != null) {
                q.append("&inSR=").append(g.getSpatialReference().getWkid());
            }
            q.append("&spatialRel=esriSpatialRelIntersects");
        }
        String url = uri.replaceAll("/+$", "") + "/query?" + q;
        return Task.background(() -> {
            JSONArray arr = Rt.getJson(url).getJSONArray("features");
            List<Feature> features = new ArrayList<>();
            for (int i = 0; arr != null && i < arr.size(); i++) {
                JSONObject attrs = arr.getJSONObject(i).getJSONObject("attributes");
                Map<String, Object> map = new LinkedHashMap<>();
                if (attrs != null) {
                    map.putAll(attrs);
                }
                // Each feature is built from its attributes alone, so returned features carry no
                // geometry, unlike ArcGIS Runtime query results.
                features.add(new Feature(map));
            }
            return new FeatureQueryResult(features);
        });
    }
}
