package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.InsurancePeriod;
import com.gallevo.sdk.internal.InsurancePeriodAction;

/**
 * Start or end of an insurance period.
 */
public class InsurancePeriodEvent extends DataPoint {
    public static final Creator<InsurancePeriodEvent> CREATOR = new DataPointCreator<>(InsurancePeriodEvent.class);

    public InsurancePeriod insurancePeriod;
    public InsurancePeriodAction action;

    public InsurancePeriodEvent() {
    }

    /**
     * Sets the inherited timestamp too, so the event carries the time of the start or end.
     */
    public InsurancePeriodEvent(InsurancePeriod insurancePeriod, long timestamp, InsurancePeriodAction action) {
        this.insurancePeriod = insurancePeriod;
        this.timestamp = timestamp;
        this.action = action;
    }

    /**
     * A fixed 24, whatever the period holds.
     */
    @Override
    public int uploadSizeBytes() {
        return 8 + 16;
    }
}
