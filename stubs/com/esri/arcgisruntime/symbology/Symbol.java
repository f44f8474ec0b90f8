/* Stand-in for ArcGIS Runtime's Symbol: getUnknownJson() describes the symbol as an Esri-JSON-like map. */
package com.esri.arcgisruntime.symbology;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Symbol {
    Symbol() {
    }

    /** The Esri JSON symbol type, e.g. esriSMS. */
    abstract String type();

    /** A map with "type" and the symbol's main fields, computed from the symbol. */
    public Map<String, Object> getUnknownJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", type());
        return json;
    }

    /** An ARGB colour as the Esri JSON [r, g, b, a]. */
    static List<Integer> color(int argb) {
        List<Integer> c = new ArrayList<>();
        c.add((argb >> 16) & 0xFF);
        c.add((argb >> 8) & 0xFF);
        c.add(argb & 0xFF);
        c.add((argb >>> 24) & 0xFF);
        return c;
    }
}
