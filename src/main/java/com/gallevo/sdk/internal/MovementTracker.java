/*
 * Tracks continuous movement from a stream of timestamped speeds as start and end segments,
 * merging short stops. A speed above 0.2 extends the current segment. A slower one parks that
 * segment as the previous one, and moving again within 15,000 ms of its end resumes it.
 * getValidSegment returns a segment only if it spans more than 3,000 ms.
 */
package com.gallevo.sdk.internal;

public final class MovementTracker {

    /**
     * Non-null only while moving, and at most one of the two fields holds a segment after a moving
     * update.
     */
    private Segment currentSegment = null;
    private Segment previousSegment = null;

    // Speeds above 0.2 count as moving; a stop of at most 15 s resumes the previous segment.
    public void onLocationUpdate(long timestamp, double speed) {
        if (speed > 0.2) {
            if (currentSegment == null && previousSegment == null) {
                currentSegment = new Segment();
                currentSegment.start = timestamp;
            } else if (currentSegment == null) {
                // Example: moving until 5,000, stopped at 6,000, moving again at 18,000 gives a
                // 13,000 gap, so the old segment continues; a restart at 21,000 starts a new one.
                if ((timestamp - previousSegment.end) <= 15000) {
                    currentSegment = previousSegment;
                } else {
                    currentSegment = new Segment();
                    currentSegment.start = timestamp;
                }
                previousSegment = null;
            }
            currentSegment.end = timestamp;
        } else {
            // Repeated slow updates keep the already parked segment and its end time unchanged.
            if (currentSegment != null) {
                previousSegment = currentSegment;
                currentSegment = null;
            }
        }
    }

    /**
     * Prefers the current segment; a short current segment falls back to the previous one only
     * when that one is long enough.
     */
    public Segment getValidSegment() {
        if (currentSegment != null && isLongEnough(currentSegment)) {
            return currentSegment;
        } else if (isLongEnough(previousSegment)) {
            return previousSegment;
        }
        return null;
    }

    private boolean isLongEnough(Segment segment) {
        // Exactly 3,000 ms is not enough, and a null segment counts as too short.
        return segment != null && (segment.end - segment.start) > 3000;
    }
}
