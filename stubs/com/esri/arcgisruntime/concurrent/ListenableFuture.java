/* Stand-in for ArcGIS Runtime's ListenableFuture: a Future whose done listeners run on the main thread. */
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
    /** Posts the listener to the main thread once the future is done (at once if it already is). */
    void addDoneListener(Runnable listener);
}
