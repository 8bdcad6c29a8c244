package com.gallevo.sdk.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates data points between startTime and endTime in batches of 2000, so a long range is never
 * loaded all at once.
 */
public class EventIterator<T extends DataPoint> implements Iterator<T> {
  private ArrayList events;

  private int position = 0;
  private final int batchSize;
  private final DataStore dataStore;
  private final Class<T> type;
  private final long endTime;

  public EventIterator(DataStore dataStore, Class<T> type, long startTime, long endTime) {
    this.dataStore = dataStore;
    this.type = type;
    this.endTime = endTime;
    this.batchSize = 2000;
    events = dataStore.getDataPoints(type, startTime, endTime, batchSize);
  }

  private boolean ensureData() {
    if (events == null) {
      return false;
    }
    // A new batch starts at the last timestamp and skips the points with that timestamp that were
    // already returned, so points sharing it past the batch boundary are still returned.
    if (position == events.size() && !events.isEmpty()) {
      // We have iterated through all of the datastore events in the batch.
      // Slide the window along the timestamp axis and extract a new batch
      // of data
      long lastEventTimestamp = ((DataPoint) events.get(events.size() - 1)).timestamp;
      int seen = 0;
      while (seen < events.size()
          && ((DataPoint) events.get(events.size() - 1 - seen)).timestamp == lastEventTimestamp) {
        seen++;
      }
      long newStartTime = lastEventTimestamp;
      // A window starting at endTime is still fetched, so points left at endTime are returned.
      if (newStartTime <= endTime) {
        events = dataStore.getDataPoints(type, newStartTime, endTime, seen + batchSize);
        position = Math.min(seen, events.size());
      }
    }
    return (position < events.size());
  }

  public final int size() {
    if (events != null) {
      return events.size();
    }
    return 0;
  }

  @Override
  public T next() {
    // Skipping and batch refills happen only in hasNext(). Calling next() without it may return
    // points that should be skipped, or stop at a batch end.
    if (position < events.size()) {
      DataPoint nextDataPoint = (DataPoint) events.get(position++);
      return (T) nextDataPoint;
    }
    throw new NoSuchElementException("No datapoint to iterate");
  }

  @Override
  public final boolean hasNext() {
    // Advances past points rejected by shouldSkip, refilling batches as needed, so position rests
    // on the next accepted point.
    while (ensureData() && shouldSkip((T) (DataPoint) events.get(position))) {
      position++;
    }
    return ensureData();
  }

  // Override shouldSkip to skip invalid DataPoints for iteration
  protected boolean shouldSkip(T event) {
    return false;
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException("Remove not supported when iterating datastore");
  }
}
