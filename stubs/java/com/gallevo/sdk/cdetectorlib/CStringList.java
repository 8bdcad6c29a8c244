package com.gallevo.sdk.cdetectorlib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native detector library's string vector (SWIG class, library not available).
 */
public class CStringList {
    private final List<String> items;

    public CStringList() {
        this(new ArrayList<String>());
    }

    CStringList(List<String> items) {
        this.items = new ArrayList<>(items);
    }

    public int size() {
        return items.size();
    }

    public String get(int index) {
        return items.get(index);
    }

    public String a(int index) {
        return items.get(index);
    }
}
