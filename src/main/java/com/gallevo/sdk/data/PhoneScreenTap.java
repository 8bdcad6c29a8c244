package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * A tap on the phone screen.
 */
public class PhoneScreenTap extends DataPoint {
    public static final Creator<PhoneScreenTap> CREATOR = new DataPointCreator<>(PhoneScreenTap.class);


    public PhoneScreenTap() {
    }

    /**
     * Carries no fields of its own, so adds nothing to 8.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 0;
    }
}
