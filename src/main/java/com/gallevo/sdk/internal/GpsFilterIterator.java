package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

/**
 * <p>
 * Iterator over stored GPS points that remembers the point
 * returned by the last next() call.
 * When accuracy is required, points whose horizontal accuracy
 * exceeds 65 are flagged by {@link #accepts}.
 * </p>
 */
final public class GpsFilterIterator<T extends GPS> extends EventIterator {

    /**
     * Holds the point from the last next() call, or null before the first call.
     */
    private T current;

    private final boolean requireAccuracy;

    /**
     * Constructor for the iterator
     *
     * @param dataSink        DataStore from which to look for the data
     * @param startTs         Oldest timestamp from which to start the search
     * @param endTs           Newest timestamp till when to search
     * @param requireAccuracy Checks the horizontal accuracy of the GPS
     * @param classObj        instance of the class object of the GPS
     */
    public GpsFilterIterator(DataStore dataSink,
                             long startTs,
                             long endTs,
                             boolean requireAccuracy,
                             Class classObj) {
        super(dataSink, classObj, startTs, endTs);
        this.requireAccuracy = requireAccuracy;
        this.current = null;
    }

    /**
     * True for points whose horizontal accuracy exceeds 65 while accuracy is required.
     */
    @Override protected boolean shouldSkip(DataPoint point) {
        GPS gpsPt = (GPS) point;
        // The check is strict, so an accuracy of exactly 65 is not flagged; when accuracy is not
        // required, no point is flagged.
        boolean accuracyCheck = requireAccuracy && gpsPt.horizontalAccuracy > 65;
        return accuracyCheck;
    }

    /**
     * @return Instance of the next sensorData
     */
    @Override
    public T next() {
        // This is an unchecked cast to T; a stored object of a different GPS subtype fails only
        // where the caller uses it as T.
        this.current = (T) super.next();
        return this.current;
    }

    /**
     * @return Instance of the sensorData returned by the last next() call
     */
    public T getCurrent() {
        return this.current;
    }
}
