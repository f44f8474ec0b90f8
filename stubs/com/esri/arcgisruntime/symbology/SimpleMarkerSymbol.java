/* Stand-in for ArcGIS Runtime's SimpleMarkerSymbol: style, ARGB colour and size. */
package com.esri.arcgisruntime.symbology;

import java.util.Map;

public class SimpleMarkerSymbol extends MarkerSymbol {
    public enum Style {
        CIRCLE, CROSS, DIAMOND, SQUARE, TRIANGLE, X
    }

    private final Style style;
    private final int color;
    private final float size;

    public SimpleMarkerSymbol(Style style, int color, float size) {
        this.style = style;
        this.color = color;
        this.size = size;
    }

    @Override
    String type() {
        return "esriSMS";
    }

    /**
     * The ArcGIS method returns only JSON keys it did not recognise, while this stub lists the
     * symbol's fields.
     */
    @Override
    public Map<String, Object> getUnknownJson() {
        Map<String, Object> json = super.getUnknownJson();
        String s = style.name();
        json.put("style", "esriSMS" + s.charAt(0) + s.substring(1).toLowerCase());
        json.put("color", color(color));
        json.put("size", size);
        return json;
    }
}
