/* Stand-in for ArcGIS Runtime's SimpleRenderer: one symbol for every feature. */
package com.esri.arcgisruntime.symbology;

public class SimpleRenderer extends Renderer {
    private final Symbol symbol;

    public SimpleRenderer(Symbol symbol) {
        this.symbol = symbol;
    }

    public Symbol getSymbol() {
        return symbol;
    }
}
