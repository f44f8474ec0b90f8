/* Stand-in for ArcGIS Runtime's SimpleFillSymbol: only the type (the project declares fields of it). */
package com.esri.arcgisruntime.symbology;

public class SimpleFillSymbol extends Symbol {
    @Override
    String type() {
        return "esriSFS";
    }
}
