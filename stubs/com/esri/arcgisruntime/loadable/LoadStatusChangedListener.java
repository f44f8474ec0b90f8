/* Stand-in for ArcGIS Runtime's LoadStatusChangedListener. */
package com.esri.arcgisruntime.loadable;

public interface LoadStatusChangedListener {
    void loadStatusChanged(LoadStatusChangedEvent loadStatusChangedEvent);
}
