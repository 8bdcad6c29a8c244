package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Details of a drive that has just started.
 */
public class DriveStartInfo implements Parcelable {
    public String driveId;
    public String trackingId;
    public String sessionId;
    public long startTimeMillis;
    /** Null when no location is known yet. */
    public LocationPoint startLocation;
    public GallevoInsurancePeriod insurancePeriod;

    public DriveStartInfo() {
    }

    /**
     * Reads in writeToParcel's order: three strings, one long, then the location and period
     * through ParcelUtil.
     */
    protected DriveStartInfo(Parcel in) {
        driveId = in.readString();
        trackingId = in.readString();
        sessionId = in.readString();
        startTimeMillis = in.readLong();
        startLocation = ParcelUtil.readLocation(in);
        insurancePeriod = ParcelUtil.readEnum(in, GallevoInsurancePeriod.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driveId);
        dest.writeString(trackingId);
        dest.writeString(sessionId);
        dest.writeLong(startTimeMillis);
        // startLocation may be null here, so the write must let readLocation give null back.
        ParcelUtil.writeLocation(dest, startLocation);
        ParcelUtil.writeEnum(dest, insurancePeriod);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DriveStartInfo> CREATOR = new Creator<DriveStartInfo>() {
        @Override
        public DriveStartInfo createFromParcel(Parcel in) {
            return new DriveStartInfo(in);
        }

        @Override
        public DriveStartInfo[] newArray(int size) {
            return new DriveStartInfo[size];
        }
    };

    @Override
    public String toString() {
        return "DriveStartInfo{driveId=" + driveId + ", startTimeMillis=" + startTimeMillis
                + ", startLocation=" + startLocation + "}";
    }
}
