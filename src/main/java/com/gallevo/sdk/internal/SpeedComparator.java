/*
 * Orders RawLocation objects by ascending speed; any other type fails the cast with
 * ClassCastException.
 */
package com.gallevo.sdk.internal;

import java.util.Comparator;

final class SpeedComparator implements Comparator {
    SpeedComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        RawLocation s1 = (RawLocation) o1;
        RawLocation s2 = (RawLocation) o2;
        if (s1.speed < s2.speed) {
            return -1;
        }
        return s1.speed == s2.speed ? 0 : 1;
    }
}
