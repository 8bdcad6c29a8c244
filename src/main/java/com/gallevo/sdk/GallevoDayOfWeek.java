package com.gallevo.sdk;

/**
 * Day of the week, numbered like {@link java.util.Calendar#DAY_OF_WEEK} (Sunday is 1).
 */
public enum GallevoDayOfWeek {
    /**
     * Values match Calendar.SUNDAY to Calendar.SATURDAY, so getValue() compares directly with
     * Calendar fields.
     */
    SUNDAY(1),
    MONDAY(2),
    TUESDAY(3),
    WEDNESDAY(4),
    THURSDAY(5),
    FRIDAY(6),
    SATURDAY(7);

    private final int value;

    GallevoDayOfWeek(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @param value a {@link java.util.Calendar#DAY_OF_WEEK} value
     * @return the matching day
     * @throws IllegalArgumentException if no day has this value
     */
    public static GallevoDayOfWeek fromValue(int value) {
        // Scans all seven days; any number outside 1 to 7 ends in the exception below.
        for (GallevoDayOfWeek day : values()) {
            if (day.value == value) {
                return day;
            }
        }
        throw new IllegalArgumentException("Invalid day of week: " + value);
    }
}
