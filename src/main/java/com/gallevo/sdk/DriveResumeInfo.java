package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Details of a drive that resumed after a gap in which it was not tracked.
 */
public class DriveResumeInfo implements Parcelable {
    public String driveId;
    public String trackingId;
    public String sessionId;
    public long startTimeMillis;
    public long driveGapStartTimestampMillis;
    public long driveGapEndTimestampMillis;
    public GallevoInsurancePeriod insurancePeriod;

    public DriveResumeInfo() {
    }

    /**
     * Reads in the order writeToParcel writes. The gap start and end are two longs in a row, so
     * swapping them on one side only would go unnoticed at runtime.
     */
    protected DriveResumeInfo(Parcel in) {
        driveId = in.readString();
        trackingId = in.readString();
        sessionId = in.readString();
        startTimeMillis = in.readLong();
        driveGapStartTimestampMillis = in.readLong();
        driveGapEndTimestampMillis = in.readLong();
        insurancePeriod = ParcelUtil.readEnum(in, GallevoInsurancePeriod.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driveId);
        dest.writeString(trackingId);
        dest.writeString(sessionId);
        dest.writeLong(startTimeMillis);
        dest.writeLong(driveGapStartTimestampMillis);
        dest.writeLong(driveGapEndTimestampMillis);
        ParcelUtil.writeEnum(dest, insurancePeriod);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR; it rebuilds the object through the protected
     * Parcel constructor.
     */
    public static final Creator<DriveResumeInfo> CREATOR = new Creator<DriveResumeInfo>() {
        @Override
        public DriveResumeInfo createFromParcel(Parcel in) {
            return new DriveResumeInfo(in);
        }

        @Override
        public DriveResumeInfo[] newArray(int size) {
            return new DriveResumeInfo[size];
        }
    };

    @Override
    public String toString() {
        return "DriveResumeInfo{driveId=" + driveId + ", gap=" + driveGapStartTimestampMillis
                + ".." + driveGapEndTimestampMillis + "}";
    }
}
