package com.gallevo.sdk.internal

import com.gallevo.sdk.GallevoDayOfWeek

/**
 * A point in the week at which a shift starts or ends.
 *
 * @property dayOfWeek day of the week
 * @property hour hour of the day
 * @property minutes minutes past the hour
 */
class ShiftTime(
    val dayOfWeek: GallevoDayOfWeek,
    val hour: Int,
    val minutes: Int) {

    /**
     * Minutes from the start of the week (Sunday 00:00), which orders shift times.
     */
    val value: Int
        get() = ((dayOfWeek.value - 1) * 24 + hour) * 60 + minutes

    fun sortKey(): Int = value

    override fun toString(): String {
        return "ShiftTime(dayOfWeek=$dayOfWeek, hour=$hour, minutes=$minutes)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShiftTime) return false

        if (dayOfWeek != other.dayOfWeek) return false
        if (hour != other.hour) return false
        if (minutes != other.minutes) return false

        return true
    }

    /**
     * Combines all three fields in the same order that equals compares them.
     */
    override fun hashCode(): Int {
        var result = dayOfWeek.hashCode()
        result = 31 * result + hour.hashCode()
        result = 31 * result + minutes.hashCode()
        return result
    }
}
