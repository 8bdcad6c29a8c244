package com.gallevo.sdk.internal;

/**
 * Tracks when the x, y and z movement trackers' valid segments overlap. Only intersections that
 * ended well before the latest sample become stable.
 */
public final class IntervalIntersectionTracker {

  private MovementTracker xTracker = new MovementTracker();
  private MovementTracker yTracker = new MovementTracker();
  private MovementTracker zTracker = new MovementTracker();

  // Intersection of the x/y/z trackers' valid segments. It is updated on a new sample only
  // when the intersection ended more than 15 seconds before that sample.
  private Segment stableInterval;

  /*
   * Adds the sample to respective movement tracker, re-computes the intersection of
   * valid segments and updates stable interval if necessary.
   */
  public void addSample(long timestamp, double x, double y, double z) {
    // All three trackers receive the same timestamp, so their segments share one time base.
    xTracker.onLocationUpdate(timestamp, x);
    yTracker.onLocationUpdate(timestamp, y);
    zTracker.onLocationUpdate(timestamp, z);

    Segment currentIntervalIntersection = intersect(
        xTracker.getValidSegment(), yTracker.getValidSegment(), zTracker.getValidSegment());

    // the current interval intersection has to end more than 15 seconds before this sample.
    if (currentIntervalIntersection != null &&
        timestamp - currentIntervalIntersection.end > 15000) {

      // Example: an intersection ending at 10000 becomes stable for a sample at 25001, but not for
      // one at 25000, because the gap must be strictly greater than 15000.
      stableInterval = currentIntervalIntersection;
    }
  }

  /*
   * Refreshes the stable interval from the current intersection of valid segments.
   */
  public void refreshInterval() {
    // Unlike addSample, there is no 15-second delay here. Any non-empty intersection replaces the
    // stable interval.
    Segment currentIntervalIntersection = intersect(
        xTracker.getValidSegment(), yTracker.getValidSegment(), zTracker.getValidSegment());
    if (currentIntervalIntersection != null) {
      stableInterval = currentIntervalIntersection;
    }
  }

  /**
   * Returns null if any segment is null or the segments are disjoint. Touching endpoints still
   * count as overlap. Example: [0,10], [5,20] and [8,30] give [8,10].
   */
  private Segment intersect(Segment seg1, Segment seg2, Segment seg3) {
    if (seg1 == null || seg2 == null || seg3 == null) {
      return null;
    }

    long intersectionStart = Math.max(Math.max(seg1.start, seg2.start), seg3.start);
    long intersectionEnd = Math.min(Math.min(seg1.end, seg2.end), seg3.end);
    Segment segment = new Segment();
    segment.start = intersectionStart;
    segment.end = intersectionEnd;

    return (segment.start <= segment.end) ? segment : null;
  }

  /**
   * Null until a first intersection has been accepted. A later null intersection never clears it.
   */
  public Segment getStableInterval() {
    return stableInterval;
  }
}
