/*
 * Immutable trip event record that can cross process boundaries as a Parcel. Enum fields travel by
 * constant name, with null written and read back as null, so writeToParcel and the private
 * constructor must keep the same field order and types.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class TripEventData implements Parcelable {

  private final TripState category;
  private final long timestamp;
  private final TripStartReason mode;
  private final int count;
  private final String label;
  private final int status;
  private final int priority;
  private final long duration;
  private final String detail;

  public TripEventData(
      TripState category,
      long timestamp,
      TripStartReason mode,
      int count,
      String label,
      int status,
      int priority,
      long duration,
      String detail
  ) {
    this.category = category;
    this.timestamp = timestamp;
    this.mode = mode;
    this.count = count;
    this.label = label;
    this.status = status;
    this.priority = priority;
    this.duration = duration;
    this.detail = detail;
  }

  public int getPriority() {
    return priority;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public TripState getCategory() {
    return category;
  }

  public String getLabel() {
    return label;
  }

  public int getCount() {
    return count;
  }

  public int getStatus() {
    return status;
  }

  public long getDuration() {
    return duration;
  }

  /**
   * Requires a non-null mode, since name is called on it directly.
   */
  public String getMode() {
    return mode.name();
  }

  public String getDetail() {
    return detail;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Fields are written in this fixed order; inserting or reordering one here needs the same
    // change in the Parcel constructor, or later fields are read from the wrong positions.
    dest.writeString(category == null ? null : category.name());
    dest.writeLong(timestamp);
    dest.writeString(mode != null ? mode.name() : null);
    dest.writeInt(count);
    dest.writeString(label);
    dest.writeInt(status);
    dest.writeInt(priority);
    dest.writeLong(duration);
    dest.writeString(detail);
  }

  /**
   * Reads fields in the order writeToParcel writes them; a null category or mode name is
   * read back as null.
   */
  private TripEventData(Parcel parcel) {
    String categoryName = parcel.readString();
    // valueOf throws IllegalArgumentException for a name no constant has, so writer and reader
    // must share the same TripState constants.
    category = categoryName == null ? null : TripState.valueOf(categoryName);
    timestamp = parcel.readLong();
    String modeName = parcel.readString();
    mode = modeName == null ? null : TripStartReason.valueOf(modeName);
    count = parcel.readInt();
    label = parcel.readString();
    status = parcel.readInt();
    priority = parcel.readInt();
    duration = parcel.readLong();
    detail = parcel.readString();
  }

  /**
   * Android's parceling looks up this public static CREATOR to rebuild instances and arrays.
   */
  public static final Parcelable.Creator<TripEventData> CREATOR = new Parcelable.Creator<TripEventData>() {
    @Override
    public TripEventData createFromParcel(Parcel source) {
      return new TripEventData(source);
    }

    @Override
    public TripEventData[] newArray(int size) {
      return new TripEventData[size];
    }
  };
}
