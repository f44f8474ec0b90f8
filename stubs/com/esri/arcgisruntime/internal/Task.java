/*
 * Part of the ArcGIS Runtime stand-in (not a runtime class): the ListenableFuture implementation,
 * completed at once or by work on the background executor; done listeners are posted to the main thread.
 */
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

public class Task<V> extends CompletableFuture<V> implements ListenableFuture<V> {
    @Override
    public void addDoneListener(Runnable listener) {
        whenComplete((v, e) -> Rt.post(listener));
    }

    public static <V> Task<V> done(V value) {
        Task<V> t = new Task<>();
        t.complete(value);
        return t;
    }

    public static <V> Task<V> background(Callable<V> work) {
        Task<V> t = new Task<>();
        Rt.BACKGROUND.execute(() -> {
            try {
                t.complete(work.call());
            } catch (Throwable e) {
                t.completeExceptionally(e);
            }
        });
        return t;
    }
}
