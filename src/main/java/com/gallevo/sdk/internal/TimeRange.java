/*
 * Immutable pair of start and end times whose equality and hash depend on both values.
 */
package com.gallevo.sdk.internal;

public final class TimeRange {
    public final long start;
    public final long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || TimeRange.class != obj.getClass()) {
            return false;
        }
        TimeRange timeRange = (TimeRange) obj;
        // Two ranges are equal only when both the start and the end match exactly.
        if (this.start == timeRange.start && this.end == timeRange.end) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds each long to an int the way Long.hashCode does and combines the two with 31,
        // consistent with equals.
        return (((int) (this.start ^ (this.start >>> 32))) * 31) + ((int) (this.end ^ (this.end >>> 32)));
    }

    @Override
    public final String toString() {
        StringBuilder sb = Strings.startBuilder("TimeRange{start=");
        sb.append(this.start);
        sb.append(", end=");
        sb.append(this.end);
        sb.append('}');
        return sb.toString();
    }
}
