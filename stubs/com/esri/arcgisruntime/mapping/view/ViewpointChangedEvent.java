/* Stand-in for ArcGIS Runtime's ViewpointChangedEvent: fired by a GeoView whose centre, scale or size changed. */
package com.esri.arcgisruntime.mapping.view;

import java.util.EventObject;

public class ViewpointChangedEvent extends EventObject {
    public ViewpointChangedEvent(GeoView source) {
        super(source);
    }
}
