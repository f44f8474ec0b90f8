/*
 * Part of the ArcGIS Runtime stand-in (not a runtime class): the load state machine every loadable
 * holds. load() moves NOT_LOADED to LOADING and runs the owner's action, which calls finish(ok)
 * now or later from any thread. Status changes and done listeners are posted to the main thread;
 * status listeners are read when the post runs, so one added right after loadAsync still sees
 * every step.
 */
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadStatusChangedEvent;
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class LoadSupport {
    private final Object source;
    private final Consumer<LoadSupport> action;
    private LoadStatus status = LoadStatus.NOT_LOADED;
    private final List<Runnable> doneListeners = new ArrayList<>();
    private final List<LoadStatusChangedListener> statusListeners = new CopyOnWriteArrayList<>();

    public LoadSupport(Object source, Consumer<LoadSupport> action) {
        this.source = source;
        this.action = action;
    }

    public synchronized LoadStatus getStatus() {
        return status;
    }

    public void load() {
        synchronized (this) {
            if (status != LoadStatus.NOT_LOADED) {
                return;
            }
            set(LoadStatus.LOADING);
        }
        try {
            action.accept(this);
        } catch (RuntimeException e) {
            finish(false);
        }
    }

    public synchronized void finish(boolean ok) {
        if (status != LoadStatus.LOADING) {
            return;
        }
        set(ok ? LoadStatus.LOADED : LoadStatus.FAILED_TO_LOAD);
        List<Runnable> run = new ArrayList<>(doneListeners);
        doneListeners.clear();
        Rt.post(() -> run.forEach(Runnable::run));
    }

    public synchronized void addDoneListener(Runnable r) {
        if (status == LoadStatus.LOADED || status == LoadStatus.FAILED_TO_LOAD) {
            Rt.post(r);
        } else {
            doneListeners.add(r);
        }
    }

    public void addStatusListener(LoadStatusChangedListener l) {
        statusListeners.add(l);
    }

    private void set(LoadStatus s) {
        status = s;
        Rt.post(() -> {
            for (LoadStatusChangedListener l : statusListeners) {
                l.loadStatusChanged(new LoadStatusChangedEvent(source, s));
            }
        });
    }
}
