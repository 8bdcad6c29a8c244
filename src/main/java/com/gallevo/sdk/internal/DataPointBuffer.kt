package com.gallevo.sdk.internal

import java.util.ArrayDeque

/**
 * Buffers timestamped data points up to a maximum time window. Point addition with newer
 * timestamps will drop points older than the newest point timestamp minus the window limit.
 */
class DataPointBuffer<TDataPoint : Timestamped>(maxTimeWindowSeconds: Int,
                                                private val clazz: Class<TDataPoint>) {

    /**
     * Example: a 30 second window gives 30000 ms.
     */
    private val windowTimeMs = maxTimeWindowSeconds * 1000
    private val dataPoints = ArrayDeque<TDataPoint>()

    /**
     * Adds a new data point.
     * The latest (most recent) timestamp is kept as a reference.
     * Every data point whose timestamp is earlier than (most recent timestamp) - (max time window) is dropped.
     */
    @Synchronized
    fun add(dataPoint: TDataPoint?) {
        if (dataPoint == null) {
            // The exception is only constructed, never thrown, so a null point is dropped without
            // error.
            IllegalStateException("Null datapoint: ${clazz.name}")
            return
        }

        // An out-of-order point is inserted into place, keeping the deque sorted oldest to newest
        // so trimming and filterRange can rely on the order.
        if (dataPoint.timestamp < (dataPoints.peekLast()?.timestamp ?: 0L)) {
            val buffer = mutableListOf<TDataPoint>()
            // remove all datapoints after this one to insert it in the correct sequence
            while (dataPoint.timestamp < (dataPoints.peekLast()?.timestamp ?: 0L)) {
                buffer.add(dataPoints.removeLast())
            }
            dataPoints.add(dataPoint)
            // Re-adds the removed newer points in reverse removal order, restoring ascending
            // order.
            for (i in (buffer.size - 1) downTo 0) {
                dataPoints.add(buffer[i])
            }
        } else {
            dataPoints.add(dataPoint)
        }

        // Example: newest at 50000 ms with a 30000 ms window removes points before 20000; a point
        // exactly at 20000 stays. The loop never empties the deque because the newest point is
        // never below the cutoff.
        val minTimestampForBuffer = dataPoints.last.timestamp - windowTimeMs
        while (dataPoints.first.timestamp < minTimestampForBuffer) {
            dataPoints.removeFirst()
        }
    }

    /**
     * @return a non mutable copy of the data points iteration ordered from oldest to most recent
     */
    @Synchronized
    fun getDataPoints(): List<TDataPoint> {
        return dataPoints.toList()
    }

    /**
     * @return a non mutable copy of the data points iteration ordered from newest to oldest
     */
    @Synchronized
    fun getReversedDataPoints(): List<TDataPoint> {
        return dataPoints.toList().reversed()
    }

    /**
     * @param startTime the minimum timestamp included
     * @param endTime the maximum timestamp included
     *
     * @return a non mutable copy of the data points iteration starting in startTime, and ending at endTime ordered from oldest to most recent
     */
    @Synchronized
    fun filterRange(startTime: Long, endTime: Long): List<TDataPoint> {
        val ret = mutableListOf<TDataPoint>()
        for(point in dataPoints) {
            // Points are sorted, so the scan stops at the first one past endTime.
            if (point.timestamp > endTime) {
                break
            }
            if (point.timestamp >= startTime) {
                ret.add(point)
            }
        }

        return ret
    }

    @Synchronized
    fun getRange(startTime: Long, endTime: Long): List<TDataPoint> {
        return filterRange(startTime, endTime)
    }

    /**
     * Clears the buffer
     */
    @Synchronized
    fun clear() {
        dataPoints.clear()
    }
}
