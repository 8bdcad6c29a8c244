package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable pair of TripState values, parceled as their constant names and rebuilt with
 * valueOf. A null state survives the round trip as null.
 */
public final class StatePair implements Parcelable {
    public String getFirstState() {
        // Returns the constant name, the same text writeToParcel stores.
        return firstState.name();
    }

    public String getSecondState() {
        return secondState.name();
    }

    private TripState firstState;
    private TripState secondState;

    public StatePair(TripState first, TripState second) {
        firstState = first;
        secondState = second;
    }

    private StatePair(Parcel in) {
        // Reads must follow the same order as writeToParcel. A null written for a state is
        // read back as null without calling valueOf, because valueOf does not accept null.
        String first = in.readString();
        firstState = first == null ? null : TripState.valueOf(first);
        String second = in.readString();
        secondState = second == null ? null : TripState.valueOf(second);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the first state and then the second. The private constructor reads them back in
        // this order.
        dest.writeString(firstState == null ? null : firstState.name());
        dest.writeString(secondState == null ? null : secondState.name());
    }

    /**
     * Android uses this to rebuild a StatePair, through the Parcel constructor, when one is read
     * back from a Parcel.
     */
    public static final Creator<StatePair> CREATOR = new Creator<StatePair>() {
        @Override
        public StatePair createFromParcel(Parcel in) {
            return new StatePair(in);
        }

        @Override
        public StatePair[] newArray(int size) {
            return new StatePair[size];
        }
    };
}
