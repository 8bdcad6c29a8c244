package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Details of a detected (or potential) accident.
 */
public class AccidentInfo implements Parcelable {
    public String accidentId;
    public String driveId;
    public String trackingId;
    public String sessionId;
    public long timestampMillis;
    public LocationPoint location;
    public GallevoAccidentConfidence confidence;
    /** 0 to 100. */
    public int confidenceNumber;
    public GallevoCollisionSeverity collisionSeverity;
    public GallevoDirectionOfImpact directionOfImpact;
    public GallevoVehicleType vehicleType;

    public AccidentInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one must
     * be added to the other at the same position, or every later field is read wrong.
     */
    protected AccidentInfo(Parcel in) {
        accidentId = in.readString();
        driveId = in.readString();
        trackingId = in.readString();
        sessionId = in.readString();
        timestampMillis = in.readLong();
        location = ParcelUtil.readLocation(in);
        confidence = ParcelUtil.readEnum(in, GallevoAccidentConfidence.class);
        confidenceNumber = in.readInt();
        collisionSeverity = ParcelUtil.readEnum(in, GallevoCollisionSeverity.class);
        directionOfImpact = ParcelUtil.readEnum(in, GallevoDirectionOfImpact.class);
        vehicleType = ParcelUtil.readEnum(in, GallevoVehicleType.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accidentId);
        dest.writeString(driveId);
        dest.writeString(trackingId);
        dest.writeString(sessionId);
        dest.writeLong(timestampMillis);
        ParcelUtil.writeLocation(dest, location);
        ParcelUtil.writeEnum(dest, confidence);
        dest.writeInt(confidenceNumber);
        ParcelUtil.writeEnum(dest, collisionSeverity);
        ParcelUtil.writeEnum(dest, directionOfImpact);
        ParcelUtil.writeEnum(dest, vehicleType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR; it rebuilds an AccidentInfo through the
     * protected Parcel constructor above.
     */
    public static final Creator<AccidentInfo> CREATOR = new Creator<AccidentInfo>() {
        @Override
        public AccidentInfo createFromParcel(Parcel in) {
            return new AccidentInfo(in);
        }

        @Override
        public AccidentInfo[] newArray(int size) {
            return new AccidentInfo[size];
        }
    };

    @Override
    public String toString() {
        // trackingId, sessionId, timestamp, impact direction and vehicle type are left out of the
        // string.
        return "AccidentInfo{accidentId=" + accidentId + ", driveId=" + driveId
                + ", confidence=" + confidence + ", confidenceNumber=" + confidenceNumber
                + ", collisionSeverity=" + collisionSeverity + ", location=" + location + "}";
    }
}
