/*
 * Packs one GPS usage record (kind, timestamp, tag, count) as a Parcelable so it can travel inside
 * an Intent. send wraps it in an Intent and gives it to LocalBroadcastManager, which queues it and
 * delivers it later on its handler's looper. Receivers read it back through the getters. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable GPS usage record delivered in-process through LocalBroadcastManager.
 */
public final class GpsUsageEvent implements Parcelable {
  private UsageKind usageKind;
  private long timestamp;
  private String tag;
  private int count;

  /**
   * The action and the extra key are both "gps_usage_event". A receiver must register a filter for
   * that action; if none matches, sendBroadcast returns false and the event is dropped.
   */
  public static void send(
      final Context context,
      final UsageKind usageKind,
      final long timestampMillis,
      final String tag,
      final int count) {
    final LocalBroadcastManager broadcastManager =
        LocalBroadcastManager.getInstance(context);
    final GpsUsageEvent gpsUsageEvent = new GpsUsageEvent(usageKind, timestampMillis, tag, count);
    final Intent intent = new Intent();
    intent.setAction("gps_usage_event");
    intent.putExtra("gps_usage_event", gpsUsageEvent);
    broadcastManager.sendBroadcast(intent);
  }

  public enum UsageKind {afterTripEnd, inTrip, falseInDetection}

  public GpsUsageEvent(
      final UsageKind usageKind1,
      final long timestamp1,
      final String tag1,
      final int count1) {
    usageKind = usageKind1;
    timestamp = timestamp1;
    tag = tag1;
    count = count1;
  }

  /**
   * Reads in writeToParcel's order: kind name, timestamp, tag, count. Changing one side without
   * the other misaligns every later field.
   */
  private GpsUsageEvent(final Parcel in) {
    // valueOf needs an exact constant name and throws IllegalArgumentException for any other
    // string.
    usageKind = UsageKind.valueOf(in.readString());
    timestamp = in.readLong();
    tag = in.readString();
    count = in.readInt();
  }

  public final long getTimestamp() {
    return timestamp;
  }

  public final String getUsageKindName() {
    return usageKind.name();
  }

  public final int getCount() {
    return count;
  }

  public final String getTag() {
    return tag;
  }

  @Override
  public final int describeContents() {
    // 0 declares that the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public final void writeToParcel(final Parcel dest, final int flags) {
    // The kind travels as its constant name, so renaming an enum constant changes what is written.
    dest.writeString(usageKind == null ? null : usageKind.name());
    dest.writeLong(timestamp);
    dest.writeString(tag);
    dest.writeInt(count);
  }

  /**
   * Android uses this Creator to rebuild the event when the extra is read back from the Intent.
   */
  public static final Creator<GpsUsageEvent> CREATOR
      = new Creator<GpsUsageEvent>() {
    public GpsUsageEvent createFromParcel(final Parcel in) {
      return new GpsUsageEvent(in);
    }

    public GpsUsageEvent[] newArray(final int size) {
      return new GpsUsageEvent[size];
    }
  };
}
