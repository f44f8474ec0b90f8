/*
 * Part of the ArcGIS Runtime stand-in: the shared loading of ArcGIS map services. Loading GETs
 * url?f=json on a background thread and takes spatialReference (wkid, else latestWkid), the full
 * extent and the sublayers [{id,name,defaultVisibility}]; a failed request or an "error" answer
 * fails the load. The layer is named by its url until renamed.
 */
package com.esri.arcgisruntime.layers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.internal.ObservedList;
import com.esri.arcgisruntime.internal.Rt;
import com.esri.arcgisruntime.util.ListenableList;

abstract class ServiceLayer extends Layer {
    final String uri;
    private final ObservedList<ArcGISSublayer> sublayers = new ObservedList<>(null);

    ServiceLayer(String uri) {
        this.uri = uri;
        setName(uri);
    }

    public String getUri() {
        return uri;
    }

    public ListenableList<ArcGISSublayer> getSublayers() {
        return sublayers;
    }

    @Override
    void doLoad(LoadSupport s) {
        Rt.BACKGROUND.execute(() -> {
            try {
                JSONObject info = Rt.getJson(Rt.withQuery(uri, "f=json"));
                JSONObject sr = info.getJSONObject("spatialReference");
                if (sr != null) {
                    Integer wkid = sr.getInteger("wkid") != null ? sr.getInteger("wkid") : sr.getInteger("latestWkid");
                    spatialReference = wkid == null ? null : SpatialReference.create(wkid);
                }
                JSONObject extent = info.getJSONObject("fullExtent");
                if (extent != null && extent.containsKey("xmin")) {
                    fullExtent = (Envelope) Geometry.fromJson(extent.toJSONString());
                }
                JSONArray layers = info.getJSONArray("layers");
                ObservedList<ArcGISSublayer> found = new ObservedList<>(null);
                for (int i = 0; layers != null && i < layers.size(); i++) {
                    JSONObject l = layers.getJSONObject(i);
                    found.add(new ArcGISSublayer(l.getLongValue("id"), l.getString("name"),
                            !Boolean.FALSE.equals(l.getBoolean("defaultVisibility"))));
                }
                Rt.post(() -> {
                    sublayers.clear();
                    sublayers.addAll(found);
                    s.finish(true);
                });
            } catch (Exception e) {
                s.finish(false);
            }
        });
    }
}
