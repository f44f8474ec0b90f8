/* Stand-in for ArcGIS Runtime's NavigationChangedListener. */
package com.esri.arcgisruntime.mapping.view;

public interface NavigationChangedListener {
    void navigationChanged(NavigationChangedEvent navigationChangedEvent);
}
