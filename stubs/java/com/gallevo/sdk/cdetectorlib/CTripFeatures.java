package com.gallevo.sdk.cdetectorlib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native detector library's per-trip features (SWIG class, library not
 * available): named JSON documents the detector computed for the trip.
 */
public class CTripFeatures {
    private final Map<String, String> features;

    CTripFeatures(Map<String, String> features) {
        this.features = new LinkedHashMap<>(features);
    }

    /** The feature names. */
    public CStringList a() {
        return new CStringList(new ArrayList<>(features.keySet()));
    }

    /** The feature's JSON, or null. */
    public String b(String name) {
        return features.get(name);
    }

    public boolean hasFeature(String name) {
        return features.containsKey(name);
    }

    public String getFeature(String name) {
        return features.get(name);
    }
}
