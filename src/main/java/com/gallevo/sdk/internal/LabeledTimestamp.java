/*
 * Holds a label with a timestamp and lets it travel as an Android Parcel. writeToParcel writes the
 * label and then the timestamp, and the private Parcel constructor reads them back in that same
 * order. CREATOR uses that constructor to rebuild instances.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class LabeledTimestamp implements Parcelable {

  private String label;
  private long timestamp;

  public final String getLabel() { return label; }
  /**
   * Boxes the stored primitive, so this never returns null.
   */
  public final Long getTimestamp() { return timestamp; }

  @Override
  public final int describeContents() { return 0; }

  @Override
  public final void writeToParcel(final Parcel dest, final int flags) {
    dest.writeString(label == null ? null : label);
    dest.writeLong(timestamp);
  }

  public LabeledTimestamp(final String label, final long timestamp) {
    this.label = label;
    this.timestamp = timestamp;
  }

  private LabeledTimestamp(final Parcel in) {
    label = in.readString();
    timestamp = in.readLong();
  }

  public static final Creator<LabeledTimestamp> CREATOR =
      new Creator<LabeledTimestamp>() {
        public final LabeledTimestamp createFromParcel(final Parcel in) {
          return new LabeledTimestamp(in);
        }

        public final LabeledTimestamp[] newArray(final int size) {
          return new LabeledTimestamp[size];
        }
      };
}
