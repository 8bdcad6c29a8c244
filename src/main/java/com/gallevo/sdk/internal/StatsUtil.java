/*
 * Computes the arithmetic mean of a list of doubles, or null for a null or empty list.
 */
package com.gallevo.sdk.internal;

import java.util.List;

public final class StatsUtil {
    public static Double average(List<Double> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        double sum = 0.0d;
        for (Double value : list) {
            // A null element throws NullPointerException when it is unboxed.
            sum += value.doubleValue();
        }
        return Double.valueOf(sum / list.size());
    }
}
