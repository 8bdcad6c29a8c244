package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's business-hours schedule: the shifts in which trips are tracked.
 */
public class GallevoShiftDetail implements Parcelable {
    public final List<GallevoShiftInterval> shiftIntervals;
    public final String timezone;
    public final String shiftId;
    public final String shiftName;

    public GallevoShiftDetail(List<GallevoShiftInterval> shiftIntervals, String timezone,
                              String shiftId, String shiftName) {
        this.shiftIntervals = shiftIntervals;
        this.timezone = timezone;
        this.shiftId = shiftId;
        this.shiftName = shiftName;
    }

    protected GallevoShiftDetail(Parcel in) {
        // Reads must follow writeToParcel's order exactly: count, then start and end of each
        // interval, then timezone, shiftId, shiftName.
        int count = in.readInt();
        shiftIntervals = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Start is read before end, since Java evaluates arguments left to right.
            shiftIntervals.add(new GallevoShiftInterval(readTime(in), readTime(in)));
        }
        timezone = in.readString();
        shiftId = in.readString();
        shiftName = in.readString();
    }

    private static GallevoShiftTime readTime(Parcel in) {
        // The day travels by name, so renaming a GallevoDayOfWeek constant makes valueOf throw on
        // an older parcel.
        return new GallevoShiftTime(GallevoDayOfWeek.valueOf(in.readString()), in.readInt(), in.readInt());
    }

    private static void writeTime(Parcel dest, GallevoShiftTime time) {
        dest.writeString(time.dayOfWeek.name());
        dest.writeInt(time.hour);
        dest.writeInt(time.minutes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // shiftIntervals and each interval's start and end times must be non-null here.
        dest.writeInt(shiftIntervals.size());
        for (GallevoShiftInterval interval : shiftIntervals) {
            writeTime(dest, interval.startTime);
            writeTime(dest, interval.endTime);
        }
        dest.writeString(timezone);
        dest.writeString(shiftId);
        dest.writeString(shiftName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GallevoShiftDetail> CREATOR = new Creator<GallevoShiftDetail>() {
        @Override
        public GallevoShiftDetail createFromParcel(Parcel in) {
            return new GallevoShiftDetail(in);
        }

        @Override
        public GallevoShiftDetail[] newArray(int size) {
            return new GallevoShiftDetail[size];
        }
    };

    @Override
    public String toString() {
        return "GallevoShiftDetail{" + shiftName + " (" + shiftId + "), " + timezone + ", " + shiftIntervals + "}";
    }
}
