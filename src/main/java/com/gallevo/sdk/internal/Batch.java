/*
 * Holds a version number, a last timestamp and trip classification rows.
 */
package com.gallevo.sdk.internal;

import java.util.ArrayList;

final class Batch {

  public int version = 1;
  public long lastTimestamp = -1L;
  public ArrayList<TripClassificationRow> items = new ArrayList<>();
}
