package com.gallevo.sdk.data.feedback;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.TransportationMode;
import com.gallevo.sdk.internal.TravelerMode;

/**
 * The user's feedback on a drive.
 */
public class TripFeedback extends DataPoint {
    public static final Creator<TripFeedback> CREATOR = new DataPointCreator<>(TripFeedback.class);

    public long tripTimestamp;
    public boolean falseTrip;
    public TransportationMode transportationMode;
    public TravelerMode travelerMode;

    public TripFeedback() {
    }

    @Override
    public int uploadSizeBytes() {
        // A fixed size, the same as for event feedback; it does not depend on which modes are set.
        return 8 + 25;
    }
}
