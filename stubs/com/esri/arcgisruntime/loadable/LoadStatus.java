/* Stand-in for ArcGIS Runtime's LoadStatus: NOT_LOADED, then LOADING, then LOADED or FAILED_TO_LOAD. */
package com.esri.arcgisruntime.loadable;

public enum LoadStatus {
    LOADED, LOADING, NOT_LOADED, FAILED_TO_LOAD
}
