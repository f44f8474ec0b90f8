/*
 * Part of the ArcGIS Runtime stand-in (not a runtime class): the ListenableList implementation, an
 * ArrayList that reports each added element (so maps can load layers added while shown).
 */
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.util.ListenableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public class ObservedList<E> extends ArrayList<E> implements ListenableList<E> {
    private final Consumer<E> onAdd;

    public ObservedList(Consumer<E> onAdd) {
        this.onAdd = onAdd;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        added(e);
        return true;
    }

    @Override
    public void add(int index, E e) {
        super.add(index, e);
        added(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        List<E> copy = new ArrayList<>(c);
        boolean changed = super.addAll(index, copy);
        copy.forEach(this::added);
        return changed;
    }

    @Override
    public E set(int index, E e) {
        E old = super.set(index, e);
        added(e);
        return old;
    }

    private void added(E e) {
        if (onAdd != null && e != null) {
            onAdd.accept(e);
        }
    }
}
