package com.gallevo.sdk.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Median of a window of values, used to smooth GPS readings.
 */
final class MedianFilter {
    private MedianFilter() {}

    /**
     * @return the middle value, or the mean of the two middle values for an even count; NaN for
     * an empty list
     */
    static double median(List<Double> values) {
        if (values.isEmpty()) {
            return Double.NaN;
        }
        List<Double> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        int middle = sorted.size() / 2;
        return sorted.size() % 2 == 1 ? sorted.get(middle)
                : (sorted.get(middle - 1) + sorted.get(middle)) / 2.0;
    }
}
