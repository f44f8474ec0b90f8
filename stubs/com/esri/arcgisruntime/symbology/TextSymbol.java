/* Stand-in for ArcGIS Runtime's TextSymbol: text, size, ARGB colour and alignment. */
package com.esri.arcgisruntime.symbology;

import java.util.Map;

public class TextSymbol extends MarkerSymbol {
    public enum HorizontalAlignment {
        LEFT, CENTER, RIGHT, JUSTIFY
    }

    public enum VerticalAlignment {
        TOP, MIDDLE, BASELINE, BOTTOM
    }

    /**
     * These are final here with no setters, unlike the ArcGIS TextSymbol, whose text, size and
     * colour can be changed.
     */
    private final float size;
    private final String text;
    private final int color;
    private final HorizontalAlignment horizontalAlignment;
    private final VerticalAlignment verticalAlignment;

    public TextSymbol(float size, String text, int color, HorizontalAlignment horizontalAlignment,
                      VerticalAlignment verticalAlignment) {
        this.size = size;
        this.text = text;
        this.color = color;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }

    @Override
    String type() {
        return "esriTS";
    }

    @Override
    public Map<String, Object> getUnknownJson() {
        Map<String, Object> json = super.getUnknownJson();
        json.put("text", text);
        json.put("color", color(color));
        json.put("size", size);
        json.put("horizontalAlignment", horizontalAlignment.name().toLowerCase());
        json.put("verticalAlignment", verticalAlignment.name().toLowerCase());
        return json;
    }
}
