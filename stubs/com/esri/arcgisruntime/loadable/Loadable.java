/* Stand-in for ArcGIS Runtime's Loadable: loading is started by loadAsync; listeners run on the main thread. */
package com.esri.arcgisruntime.loadable;

public interface Loadable {
    LoadStatus getLoadStatus();

    void loadAsync();

    void addDoneLoadingListener(Runnable listener);

    void addLoadStatusChangedListener(LoadStatusChangedListener listener);
}
