/*
 * Stand-in for ArcGIS Runtime's PictureMarkerSymbol: an image from a local path (or file: url) or
 * an http(s) url. Loading decodes it with BitmapFactory (urls are fetched on a background thread):
 * LOADED when it decodes, FAILED_TO_LOAD otherwise.
 */
package com.esri.arcgisruntime.symbology;

import android.graphics.BitmapFactory;

import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.internal.SupportedLoadable;
import com.esri.arcgisruntime.internal.Rt;

import java.io.File;
import java.util.Map;

public class PictureMarkerSymbol extends MarkerSymbol implements SupportedLoadable {
    private final String url;
    private final LoadSupport load = new LoadSupport(this, this::doLoad);
    private float width, height, opacity = 1;

    public PictureMarkerSymbol(String url) {
        this.url = url;
    }

    private void doLoad(LoadSupport s) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            Rt.BACKGROUND.execute(() -> {
                try {
                    byte[] b = Rt.getBytes(url);
                    // Only whether the image decodes is kept; the bitmap is dropped, so this stub
                    // never draws it as ArcGIS does.
                    s.finish(BitmapFactory.decodeByteArray(b, 0, b.length) != null);
                } catch (Exception e) {
                    s.finish(false);
                }
            });
        } else {
            String path = url != null && url.startsWith("file://") ? url.substring(7) : url;
            s.finish(path != null && new File(path).isFile() && BitmapFactory.decodeFile(path) != null);
        }
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    String type() {
        return "esriPMS";
    }

    /**
     * ArcGIS returns only unrecognised JSON keys here, not these fields.
     */
    @Override
    public Map<String, Object> getUnknownJson() {
        Map<String, Object> json = super.getUnknownJson();
        json.put("url", url);
        json.put("width", width);
        json.put("height", height);
        json.put("opacity", opacity);
        return json;
    }

    @Override
    public LoadSupport loadSupport() {
        return load;
    }
}
