package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * State of the phone that tells whether the driver is distracted.
 */
public class DistractedDrivingPhoneState extends DataPoint {
    public static final Creator<DistractedDrivingPhoneState> CREATOR = new DataPointCreator<>(DistractedDrivingPhoneState.class);

    /**
     * All four flags start false until set.
     */
    public boolean isCallOngoing;
    public boolean isHandsFree;
    public boolean isScreenActive;
    public boolean isUnlocked;

    public DistractedDrivingPhoneState() {
    }

    @Override
    public int uploadSizeBytes() {
        // 8 plus one byte per flag: four booleans give 4.
        return 8 + 4;
    }
}
