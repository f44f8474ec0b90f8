/* Stand-in for ArcGIS Runtime's NavigationChangedEvent: fired by a GeoView whose centre, scale or size changed. */
package com.esri.arcgisruntime.mapping.view;

import java.util.EventObject;

public class NavigationChangedEvent extends EventObject {
    public NavigationChangedEvent(GeoView source) {
        super(source);
    }
}
