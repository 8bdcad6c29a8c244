package com.gallevo.sdk.data.feedback;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.InternalEventType;

/**
 * The user's feedback on an event of a drive.
 */
public class EventFeedback extends DataPoint {
    public static final Creator<EventFeedback> CREATOR = new DataPointCreator<>(EventFeedback.class);

    public long tripTimestamp;
    public long eventTimestamp;
    public InternalEventType eventType;
    public boolean falseEvent;

    public EventFeedback() {
    }

    @Override
    public int uploadSizeBytes() {
        // A fixed size, the same for every event feedback whatever the field values are.
        return 8 + 25;
    }
}
