package com.gallevo.sdk.internal

class DailyBusinessHoursSchedule(private val shiftName: String?,
                                 private val shiftId: String,
                                 val dailyScheduleDict: HashMap<String, ArrayList<ShiftInterval>>,
                                 val timezone: String) {
    override fun toString(): String {
        return "DailyBusinessHoursSchedule(shiftName=$shiftName, shiftId=$shiftId, dailyScheduleDict=$dailyScheduleDict, timezone=$timezone)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DailyBusinessHoursSchedule) return false
        if (shiftName != other.shiftName) return false
        if (shiftId != other.shiftId) return false
        if (dailyScheduleDict != other.dailyScheduleDict) return false
        if (timezone != other.timezone) return false

        return true
    }

    override fun hashCode(): Int {
        var result = shiftName.hashCode()
        result = 31 * result + shiftId.hashCode()
        result = 31 * result + dailyScheduleDict.hashCode()
        result = 31 * result + timezone.hashCode()
        return result
    }


}
