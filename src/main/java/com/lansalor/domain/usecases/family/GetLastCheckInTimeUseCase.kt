/*
 * Turns a member's last check-in time into an elapsed-time bucket for display. LIVE tracking
 * always yields the LIVE type. Otherwise a lastCheckInTime of 0 yields null, and any other value
 * is converted to elapsed seconds. getCheckInMessage then routes those seconds to the minute, hour
 * or day helper.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.contacts.TrackingModeType

class GetLastCheckInTimeUseCase(val familyMember: MemberStatusWithLocation) :
    BaseUseCase<Unit, CheckInTimeEntity?>() {

    override suspend fun run(params: Unit): CheckInTimeEntity? =
        if (familyMember.trackingMode == TrackingModeType.LIVE) {
            getLastUpdateTextForLiveTracking()
        } else {
            familyMember.lastCheckInTime.takeIf { it != 0L }?.let {
                // Integer division truncates: 125,400 ms elapsed becomes 125 seconds.
                val seconds = (System.currentTimeMillis() - familyMember.lastCheckInTime) / 1000
                getCheckInMessage(seconds)
            }
        }

    private fun getCheckInMessage(seconds: Long): CheckInTimeEntity = when {
        // A negative value, from a check-in time in the future, matches no range and falls through
        // to the LIVE result. For example, 7,300 s lands in the hour range and gives HOURS with
        // count 2.
        seconds in 0..(HOUR - 1) -> getMinutesMessage(seconds)
        seconds in HOUR..(DAY - 1) -> getHoursMessage(seconds)
        seconds >= DAY -> getDaysMessage(seconds)
        else -> getLastUpdateTextForLiveTracking()
    }

    private fun getLastUpdateTextForLiveTracking(): CheckInTimeEntity =
        CheckInTimeEntity(null, CheckInTimeType.LIVE)

    private fun getMinutesMessage(seconds: Long): CheckInTimeEntity = when {
        // 0 or 1 second gives singular MINUTE with no count. From 2 s the count is seconds / 60,
        // so 2–59 s give MINUTES with count 0.
        seconds <= 1 -> CheckInTimeEntity(null, CheckInTimeType.MINUTE)
        else -> CheckInTimeEntity(seconds / MINUTE, CheckInTimeType.MINUTES)
    }

    private fun getHoursMessage(seconds: Long): CheckInTimeEntity = when {
        // Callers pass at least HOUR, so only exactly 3,600 s gives the singular HOUR.
        seconds <= HOUR * 1 -> CheckInTimeEntity(null, CheckInTimeType.HOUR)
        else -> CheckInTimeEntity(seconds / HOUR, CheckInTimeType.HOURS)
    }

    private fun getDaysMessage(seconds: Long): CheckInTimeEntity = when {
        // Only exactly 86,400 s gives singular DAY; 172,800 s gives DAYS with count 2.
        seconds <= DAY * 1 -> CheckInTimeEntity(null, CheckInTimeType.DAY)
        else -> CheckInTimeEntity(seconds / DAY, CheckInTimeType.DAYS)
    }

    companion object {
        /**
         * All three are durations in seconds.
         */
        private const val MINUTE: Long = 60
        private const val HOUR: Long = 3600
        private const val DAY: Long = 86400
    }
}
