/*
 * Tracks how far a device moved within a time window of GPS fixes. Fixes are grouped into
 * 60-second buckets. When a fix lands outside the current bucket, that bucket's mean position goes
 * into a bounded buffer and a new bucket is opened. After the first full window, each bucket
 * change recomputes maxDistance as the largest distance between any two stored bucket centres and
 * records the new bucket's start, from which getWindowStart is derived. addSample is synchronized,
 * while the getters read fields without locking.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpsWindowTracker {
    private final DataPointBuffer<MinuteBucket> buckets;
    private MinuteBucket currentBucket;
    /**
     * Stays -1 until the first full window has been evaluated.
     */
    private double maxDistance = -1.0d;
    private long lastFlushTime = -1;
    private final long startTime;
    private final int windowSeconds;

    private final class MinuteBucket implements Timestamped {
        /**
         * -1 marks a bucket whose centre was never computed because it got no samples.
         */
        double centerLatitude = -1.0d;
        double centerLongitude = -1.0d;
        ArrayList<GpsPoint> samples;
        long startTime;

        static void addPoint(MinuteBucket minuteBucket, GpsPoint gpsPoint) {
            if (minuteBucket.contains(gpsPoint.getTimestamp())) {
                minuteBucket.samples.add(gpsPoint);
            }
        }

        private boolean contains(long timestamp) {
            long bucketStart = this.startTime;
            return timestamp >= bucketStart && timestamp < bucketStart + 60000;
        }

        private MinuteBucket(long startTime) {
            this.startTime = startTime;
            this.samples = new ArrayList<>();
        }

        @Override
        public final long getTimestamp() {
            return this.startTime;
        }
    }

    private final class GpsPoint implements Timestamped {
        double latitude;
        double longitude;
        long timestamp;

        private GpsPoint() {
        }

        @Override
        public final long getTimestamp() {
            return this.timestamp;
        }
    }

    public final double getMaxDistance() {
        return this.maxDistance;
    }

    public final long getWindowStart() {
        long flushTime = this.lastFlushTime;
        if (flushTime > 0) {
            // Example: a last flush at 600,000 with a 5-minute window gives 300,000.
            return flushTime - this.windowSeconds * 1000;
        }
        return -1;
    }

    public synchronized void addSample(GPS gps) {
        GpsPoint gpsPoint = new GpsPoint();
        gpsPoint.latitude = gps.smoothedLatitude;
        gpsPoint.longitude = gps.smoothedLongitude;
        gpsPoint.timestamp = gps.timestamp;
        if (!this.currentBucket.contains(gpsPoint.timestamp)) {
            long sampleTime = gpsPoint.timestamp;
            double latitudeSum = 0.0d;
            double longitudeSum = 0.0d;
            Iterator<GpsPoint> it = this.currentBucket.samples.iterator();
            while (it.hasNext()) {
                GpsPoint next = it.next();
                latitudeSum += next.latitude;
                longitudeSum += next.longitude;
            }
            int size = this.currentBucket.samples.size();
            // The mean of the smoothed coordinates becomes the bucket centre; an empty bucket
            // keeps the -1 sentinel.
            if (size > 0) {
                this.currentBucket.centerLatitude = latitudeSum / size;
                this.currentBucket.centerLongitude = longitudeSum / size;
            }
            // Buckets still carrying the -1 sentinel are not stored.
            if (!(this.currentBucket.centerLatitude == -1.0d || this.currentBucket.centerLongitude == -1.0d)) {
                this.buckets.add(this.currentBucket);
            }
            long bucketStart = this.currentBucket.startTime;
            // Advances in whole minutes. Example: current start 0 and a fix at 130,000 give a new
            // bucket at 120,000, which contains the fix.
            while (bucketStart + 60000 < sampleTime) {
                bucketStart += 60000;
            }
            this.currentBucket = new MinuteBucket(bucketStart);
            // Distances are computed only once fixes are later than construction time plus the
            // window.
            if (gpsPoint.getTimestamp() > this.startTime + this.windowSeconds * 1000) {
                List<MinuteBucket> reversedDataPoints = this.buckets.getReversedDataPoints();
                double largestDistance = -1.0d;
                for (int i = 0; i < reversedDataPoints.size(); i++) {
                    // Compares every pair of stored centres once, so the cost grows with the
                    // square of the bucket count.
                    for (int j = i + 1; j < reversedDataPoints.size(); j++) {
                        MinuteBucket bucket = reversedDataPoints.get(i);
                        MinuteBucket otherBucket = reversedDataPoints.get(j);
                        largestDistance = Math.max(largestDistance, GpsUtils.distanceMeters(bucket.centerLatitude, bucket.centerLongitude, otherBucket.centerLatitude, otherBucket.centerLongitude));
                    }
                }
                this.maxDistance = largestDistance;
                this.lastFlushTime = this.currentBucket.startTime;
            }
        }
        // addPoint keeps the fix only if it falls inside the bucket's minute, so a fix older than
        // the new bucket's start is dropped.
        MinuteBucket.addPoint(this.currentBucket, gpsPoint);
    }

    public GpsWindowTracker(long startTime, int windowMinutes) {
        this.currentBucket = new MinuteBucket(startTime);
        this.windowSeconds = windowMinutes * 60;
        this.buckets = new DataPointBuffer<>(this.windowSeconds - 60, MinuteBucket.class);
        this.startTime = startTime;
    }
}
