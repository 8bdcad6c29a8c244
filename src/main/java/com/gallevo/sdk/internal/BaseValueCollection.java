package com.gallevo.sdk.internal;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of values kept in insertion order in a list.
 */
public abstract class BaseValueCollection<V> extends AbstractCollection<V> {
    /**
     * Keeps duplicates and nulls in insertion order. Removal works through the ArrayList iterator
     * that AbstractCollection uses.
     */
    private final List<V> values = new ArrayList<>();

    @Override
    public boolean add(V v) {
        return values.add(v);
    }

    @Override
    public Iterator<V> iterator() {
        return values.iterator();
    }

    @Override
    public int size() {
        return values.size();
    }
}
