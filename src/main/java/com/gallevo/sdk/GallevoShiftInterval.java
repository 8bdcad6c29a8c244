package com.gallevo.sdk;

/**
 * One shift of a business-hours schedule.
 */
public class GallevoShiftInterval {
    public final GallevoShiftTime startTime;
    public final GallevoShiftTime endTime;

    public GallevoShiftInterval(GallevoShiftTime startTime, GallevoShiftTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Relies on GallevoShiftTime.toString, giving text such as "day 9:05 - day 17:30".
        return startTime + " - " + endTime;
    }
}
