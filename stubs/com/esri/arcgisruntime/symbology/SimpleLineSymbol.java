/* Stand-in for ArcGIS Runtime's SimpleLineSymbol: only the type (the project declares fields of it). */
package com.esri.arcgisruntime.symbology;

public class SimpleLineSymbol extends Symbol {
    @Override
    String type() {
        return "esriSLS";
    }
}
