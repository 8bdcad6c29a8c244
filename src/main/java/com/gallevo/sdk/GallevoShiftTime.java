package com.gallevo.sdk;

/**
 * A point in the week at which a shift starts or ends.
 */
public class GallevoShiftTime {
    public final GallevoDayOfWeek dayOfWeek;
    public final int hour;
    public final int minutes;

    public GallevoShiftTime(GallevoDayOfWeek dayOfWeek, int hour, int minutes) {
        this.dayOfWeek = dayOfWeek;
        this.hour = hour;
        this.minutes = minutes;
    }

    @Override
    public String toString() {
        // Pads minutes to two digits but not hours: hour 9, minutes 5 gives "9:05".
        return dayOfWeek + " " + hour + ":" + (minutes < 10 ? "0" : "") + minutes;
    }
}
