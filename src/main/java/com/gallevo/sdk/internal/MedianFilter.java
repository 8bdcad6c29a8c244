package com.gallevo.sdk.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sliding median over a window of values, used to smooth GPS readings.
 */
final class MedianFilter {
    private final int windowSize;

    /**
     * @param windowSize how many values each output looks at, centred on its own position
     */
    MedianFilter(int windowSize) {
        if (windowSize < 1) {
            throw new IllegalArgumentException("window size must be positive: " + windowSize);
        }
        this.windowSize = windowSize;
    }

    /**
     * Replaces each value by the median of the window centred on it. Near the ends the window is
     * cut to the values that exist, so the result has as many values as the input.
     */
    List<Double> filter(List<Double> values) {
        int half = windowSize / 2;
        List<Double> result = new ArrayList<>(values.size());
        for (int i = 0; i < values.size(); i++) {
            int from = Math.max(0, i - half);
            int to = Math.min(values.size(), i + (windowSize - half));
            result.add(median(values.subList(from, to)));
        }
        return result;
    }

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
