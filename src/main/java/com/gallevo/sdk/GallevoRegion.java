package com.gallevo.sdk;

/**
 * Region whose servers hold the driver's data.
 */
public enum GallevoRegion {
    /**
     * fromValue returns the first match, so keep each value distinct.
     */
    US(0),
    EU(1);

    private final int value;

    GallevoRegion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the region with the given value, or null if there is none
     */
    public static GallevoRegion fromValue(int value) {
        // A value with no region gives null, which callers must handle.
        for (GallevoRegion region : values()) {
            if (region.value == value) {
                return region;
            }
        }
        return null;
    }
}
