/*
 * Part of the ArcGIS Runtime stand-in (not a runtime class): a Loadable whose four members are
 * answered by the LoadSupport it holds.
 */
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener;
import com.esri.arcgisruntime.loadable.Loadable;

public interface SupportedLoadable extends Loadable {
    LoadSupport loadSupport();

    @Override
    default LoadStatus getLoadStatus() {
        return loadSupport().getStatus();
    }

    @Override
    default void loadAsync() {
        loadSupport().load();
    }

    @Override
    default void addDoneLoadingListener(Runnable listener) {
        loadSupport().addDoneListener(listener);
    }

    @Override
    default void addLoadStatusChangedListener(LoadStatusChangedListener listener) {
        loadSupport().addStatusListener(listener);
    }
}
