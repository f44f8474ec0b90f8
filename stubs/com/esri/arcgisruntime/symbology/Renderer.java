/* Stand-in for ArcGIS Runtime's Renderer: how a layer symbolizes its features. */
package com.esri.arcgisruntime.symbology;

public abstract class Renderer {
    Renderer() {
    }
}
