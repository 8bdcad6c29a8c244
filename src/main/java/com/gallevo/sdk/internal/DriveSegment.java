package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a drive segment.
 *
 */
public final class DriveSegment implements Parcelable {

  private boolean enabled;
  private boolean finished;
  private long startTime;
  private long endTime;
  private String name;

  public DriveSegment(String name, boolean enabled, boolean finished,
                      long startTime, long endTime) {
    this.enabled = enabled;
    this.finished = finished;
    this.startTime = startTime;
    this.endTime = endTime;
    this.name = name;
  }

  /**
   * Reads in exactly the order writeToParcel writes: name, enabled, finished, start, end. Changing
   * one side without the other mixes up fields.
   */
  private DriveSegment(Parcel in) {
    this.name = in.readString();
    // Booleans travel as ints, 1 or 0; any non-zero int reads as true.
    this.enabled = in.readInt() != 0;
    this.finished = in.readInt() != 0;
    this.startTime = in.readLong();
    this.endTime = in.readLong();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(this.name);
    parcel.writeInt(this.enabled ? 1 : 0);
    parcel.writeInt(this.finished ? 1 : 0);
    parcel.writeLong(this.startTime);
    parcel.writeLong(this.endTime);
  }

  public static final Creator<DriveSegment> CREATOR = new Creator<DriveSegment>() {
    @Override
    public DriveSegment createFromParcel(Parcel parcel) {
      return new DriveSegment(parcel);
    }

    @Override
    public DriveSegment[] newArray(int i) {
      return new DriveSegment[i];
    }
  };

  /**
   * Returns true if the segment was enabled.
   *
   * @return A boolean value indicating whether the segment was enabled.
   */
  public boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Returns true if the segment was finished.
   *
   * @return A boolean value indicating whether the segment was finished.
   */
  public boolean isFinished() {
    return this.finished;
  }

  /**
   * Returns the time stamp, in ms, when the segment was started.
   *
   * @return A long value indicating the time stamp, in ms.
   */
  public long getStartTime() {
    return this.startTime;
  }

  /**
   * Returns the time stamp, in ms, when the segment was finished.
   *
   * @return A long value indicating the time stamp, in ms.
   */
  public long getEndTime() {
    return this.endTime;
  }

  /**
   * Returns the name of the segment.
   */
  public String getName() {
    return this.name;
  }
}
