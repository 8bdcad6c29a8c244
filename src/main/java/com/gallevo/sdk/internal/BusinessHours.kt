package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.GallevoDayOfWeek
import com.gallevo.sdk.GallevoPauseAutoTrackingResult
import com.gallevo.sdk.database.GallevoSharedPreferences
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE

class BusinessHours {

    companion object {
        @JvmStatic
        fun checkBusinessHours(context: Context): Boolean {
            // An existing pause short-circuits the check, so the schedule is not re-evaluated and
            // the existing resume time is never moved.
            if (AutoTrackingController.isAutoTripTrackingPaused(context)) {
                return true
            }

            /** Determine whether trip detection should be enabled based on shift bounds  **/
            if (BusinessHoursParser.isShiftEnabled(context)) {
                val timestamp = Clock.currentTimeMillis()
                val businessHours = GallevoSharedPreferences.getInstance(context).getBusinessHoursSchedule()
                // Starts true, so a null schedule counts as inside business hours and never
                // triggers a pause.
                var withinBusinessHours = true
                if (businessHours != null) {
                    val userDefinedCalendar = BusinessHoursParser.calendarForTime(timestamp, businessHours.timezone)
                    val dayOfWeek = GallevoDayOfWeek.fromValue(userDefinedCalendar.get(
                        DAY_OF_WEEK
                    )).name
                    val dailySchedule = businessHours.dailyScheduleDict
                    // Once a schedule exists, a day with no entry in the dictionary counts as
                    // outside hours.
                    withinBusinessHours = false

                    if (dailySchedule.containsKey(dayOfWeek)) {
                        val currentHour = userDefinedCalendar.get(HOUR_OF_DAY)
                        val currentMinute = userDefinedCalendar.get(MINUTE)
                        dailySchedule[dayOfWeek]?.forEach {
                            // Both bounds are inclusive to the minute. For a 09:30-17:15 shift,
                            // 09:30 and 17:15 match, while 09:29 and 17:16 do not. A shift that
                            // crosses midnight, with end hour below start hour, never matches.
                            if (currentHour >= it.startTime.hour && currentHour <= it.endTime.hour
                                && (currentHour != it.startTime.hour || currentMinute >= it.startTime.minutes)
                                && (currentHour != it.endTime.hour || currentMinute <= it.endTime.minutes)
                            ) {
                                withinBusinessHours = true
                                // Only leaves this lambda call; later intervals are still checked,
                                // but the result stays true.
                                return@forEach
                            }
                        }
                    }
                }

                if (!withinBusinessHours) {
                    GallevoLogger.debugTagged(
                        "BusinessHoursManager",
                        "pauseSdkIfOutsideBusinessHours",
                        "The current timestamp $timestamp is not within business hours. Pausing the SDK."
                    )
                    // Stays -1 when no schedule is stored at pause time, and is passed to the
                    // pause call like that.
                    var cutoffTimestamp = -1L
                    val businessHoursForResume = GallevoSharedPreferences.getInstance(context)
                            .getBusinessHoursSchedule()

                    // Determine the timestamp when tracking should be resumed
                    if (businessHoursForResume != null) {
                        val dailyScheduleDict = businessHoursForResume.dailyScheduleDict
                        val userDefinedCalendar =
                                BusinessHoursParser.calendarForTime(
                                        timestamp,
                                        businessHoursForResume.timezone
                            )

                        // Resume at the next upcoming shift start. When there is none,
                        // resume at the first shift of the current day a week later.

                        // Normalize day of week to start from 1,[Calendar.SUNDAY],
                        // if greater than [Calendar.SATURDAY].
                        val currentDayOfWeek = userDefinedCalendar.get(DAY_OF_WEEK)
                        var dayOfWeek = currentDayOfWeek
                        var userDefinedShift: ShiftInterval? = null
                        // Walks at most seven days from today. On today only shifts starting later
                        // are taken; on other days the first listed shift is taken, so list order
                        // sets which shift counts as first.
                        do {

                            // Get the weekday name, ex: "SUNDAY"
                            val weekDay = GallevoDayOfWeek.fromValue(dayOfWeek).name

                            // dailyScheduleDict contains the start and end trip monitoring
                            // hours for each weekday.
                            if (dailyScheduleDict.containsKey(weekDay)) {

                                // Check if current day, otherwise, check for next available
                                // day. If current 'weekDay' is same as today it also loops
                                // dailyScheduleDict to see if the 'weekDay' startTime is upcoming
                                if (currentDayOfWeek == dayOfWeek) {
                                    run shiftSearch@{
                                        dailyScheduleDict[weekDay]?.forEach {

                                            // Current Hour of Day
                                            val currentHour = userDefinedCalendar.get(HOUR_OF_DAY)

                                            // Current Minute of Hour
                                            val currentMinute = userDefinedCalendar.get(MINUTE)

                                            // If currentHour of the day is less than startHour
                                            if (currentHour < it.startTime.hour
                                                // Or, currentHour is equal to startHour and
                                                // currentMinute is less than startMinute
                                                || (currentHour == it.startTime.hour
                                                        && currentMinute < it.startTime.minutes)
                                            ) {
                                                userDefinedShift = it
                                                // Stops at the first later shift in list order, so
                                                // shifts are assumed to be sorted by start time.
                                                return@shiftSearch
                                            }
                                        }
                                    }
                                } else {
                                    userDefinedShift = dailyScheduleDict[weekDay]?.get(0)
                                }

                                // Break from the loop as soon as 'userDefinedShift' is not
                                // null.
                                if (null != userDefinedShift) {
                                    // The wrap to SUNDAY below plus the loop condition stop the
                                    // search after one full week.
                                    break
                                }
                            }

                            ++dayOfWeek
                            if (dayOfWeek > Calendar.SATURDAY) {
                                dayOfWeek = Calendar.SUNDAY
                            }
                        } while (dayOfWeek != currentDayOfWeek)

                        // When no upcoming shift was found, use the first shift of the current day.
                        val isNextDay = null == userDefinedShift
                        // If no day gives a shift, it falls back to today's first shift. If today
                        // also has none, the !! below throws.
                        if (null == userDefinedShift) {
                            userDefinedShift =
                                    dailyScheduleDict[GallevoDayOfWeek.fromValue(
                                        currentDayOfWeek
                            )
                                            .name]?.get(0)
                        }
                        val startTime = userDefinedShift!!.startTime

                        // Increment the calendar by number of days between current and shift start day.
                        if (isNextDay) {
                            // A fallback always means the same weekday one week ahead: today plus
                            // seven days, at the shift start.
                            userDefinedCalendar.add(
                                DAY_OF_MONTH,
                                GallevoDayOfWeek.values().size
                            )
                        } else {
                            // Relies on startTime.dayOfWeek using the same 1-7 numbering as
                            // Calendar.DAY_OF_WEEK, with Sunday as 1.
                            val scheduledStartTripMonitoringDay = startTime.dayOfWeek.value

                            // If the currentDay of the week is less than scheduledStartTripMonitoringDay,
                            // then increment the calendar by the number of days to reach a week day hour of
                            // scheduledStartTripMonitoringDay according to the business-hours schedule.
                            if (scheduledStartTripMonitoringDay > currentDayOfWeek) {
                                userDefinedCalendar.add(
                                    DAY_OF_MONTH,
                                    (scheduledStartTripMonitoringDay - currentDayOfWeek)
                                )
                            } else if (scheduledStartTripMonitoringDay < currentDayOfWeek) {

                                // If the currentDay of week is greater than scheduledStartTripMonitoringDay, then
                                // add the number of days required to reach scheduledStartTripMonitoringDay
                                // => (Total_Days_In_A_Week - currentDay) + scheduledStartTripMonitoringDay
                                userDefinedCalendar.add(
                                    DAY_OF_MONTH,
                                    (GallevoDayOfWeek.values().size -
                                            currentDayOfWeek) +
                                            scheduledStartTripMonitoringDay
                                )
                            }
                        }
                        // Seconds and milliseconds keep today's values, so the resume time can
                        // land up to a minute after the shift start.
                        userDefinedCalendar.set(HOUR_OF_DAY, startTime.hour)
                        userDefinedCalendar.set(MINUTE, startTime.minutes)
                        cutoffTimestamp = userDefinedCalendar.timeInMillis
                    }


                    val pauseResult =
                        AutoTrackingController.pauseAutoTracking(
                            context,
                            cutoffTimestamp,
                            ReportingMode.BusinessHours
                        )

                    if (pauseResult != GallevoPauseAutoTrackingResult.SUCCESS) {
                        GallevoLogger.debugTagged(
                            "BusinessHoursManager",
                            "pauseSdkIfOutsideBusinessHours",
                            "Unable to pause the SDK outside business hours due to: " + pauseResult.name
                        )
                    } else {
                        GallevoLogger.debugTagged(
                            "BusinessHoursManager",
                            "pauseSdkIfOutsideBusinessHours",
                            "Successfully paused the SDK outside business hours."
                        )
                    }
                }
            }

            // Checked again, so the result reflects whether the pause above actually took effect.
            if (AutoTrackingController.isAutoTripTrackingPaused(context)) {
                return true
            }

            return false
        }
    }
}
