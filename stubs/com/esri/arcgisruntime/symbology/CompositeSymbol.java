/* Stand-in for ArcGIS Runtime's CompositeSymbol: symbols drawn on top of each other, in list order. */
package com.esri.arcgisruntime.symbology;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompositeSymbol extends Symbol {
    private final List<Symbol> symbols;

    public CompositeSymbol(List<Symbol> symbols) {
        this.symbols = new ArrayList<>(symbols);
    }

    @Override
    String type() {
        return "composite";
    }

    @Override
    public Map<String, Object> getUnknownJson() {
        Map<String, Object> json = super.getUnknownJson();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Symbol s : symbols) {
            list.add(s.getUnknownJson());
        }
        json.put("symbols", list);
        return json;
    }
}
