package com.gallevo.sdk.internal

/**
 * A shift running from a start time to an end time.
 * @property startTime start of the shift
 * @property endTime end of the shift
 */
class ShiftInterval(
    val startTime: ShiftTime,
    var endTime: ShiftTime) {

    override fun toString(): String {
        return "ShiftInterval(startTime=$startTime, endTime=$endTime)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShiftInterval) return false

        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false

        return true
    }

    /**
     * Combines the same two fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        return result
    }
}
