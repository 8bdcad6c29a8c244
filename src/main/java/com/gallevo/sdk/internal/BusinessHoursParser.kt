package com.gallevo.sdk.internal

import android.content.Context
import android.text.TextUtils

import com.gallevo.sdk.GallevoDayOfWeek
import com.gallevo.sdk.GallevoShiftDetail
import com.gallevo.sdk.GallevoShiftInterval
import com.gallevo.sdk.GallevoShiftTime
import com.gallevo.sdk.database.GallevoSharedPreferences

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlin.comparisons.compareBy

import org.json.JSONObject

internal object BusinessHoursParser{

  @JvmStatic
  internal fun parseDailySchedule(scheduleStr: String?): DailyBusinessHoursSchedule? {
      if (TextUtils.isEmpty(scheduleStr)) {
          return null
      }
      val jsonObj = JSONObject(scheduleStr!!)
      val scheduleName = jsonObj.getString("shift_name")
      val scheduleId = jsonObj.getString("shift_id")
      val timezone = jsonObj.getString("timezone")
      val jsonArray = jsonObj.getJSONArray("shift_intervals")
      val dailyScheduleDict: HashMap<String, ArrayList<ShiftInterval>> = HashMap()

      for (i in 0..(jsonArray.length() - 1)) {
          val shiftIntervalObj = jsonArray.getJSONObject(i)
          parseShiftIntervals(shiftIntervalObj, true, timezone).forEach { shiftInterval ->
              val day = shiftInterval.startTime.dayOfWeek.name
              if (!dailyScheduleDict.containsKey(day)) {
                  dailyScheduleDict.put(day, ArrayList())
              }
              dailyScheduleDict[day]!!.add(shiftInterval)
          }
      }

      dailyScheduleDict.keys.forEach { key ->
          val startTimes = dailyScheduleDict[key]!!
          startTimes.sortWith(compareBy<ShiftInterval>({ it.startTime.hour }, { it.startTime.minutes }))
          // Merge overlapping intervals in place, keeping the non-overlapping ones at the front.
          var lastNonOverlapping = 0
          for (i in 1..(startTimes.size - 1)) {
              val currentEnd = startTimes[lastNonOverlapping].endTime
              val nextStart = startTimes[i].startTime
              if (currentEnd.hour < nextStart.hour || (currentEnd.hour == nextStart.hour && currentEnd.minutes < nextStart.minutes)) {
                  lastNonOverlapping++
                  startTimes[lastNonOverlapping] = startTimes[i]
              } else {
                  val nextEnd = startTimes[i].endTime
                  startTimes[lastNonOverlapping].endTime =
                      if (currentEnd.hour < nextEnd.hour || (currentEnd.hour == nextEnd.hour && currentEnd.minutes <= nextEnd.minutes)) nextEnd else currentEnd
              }
          }
          val nonOverlappingIntervals = ArrayList<ShiftInterval>()
          for (j in 0..lastNonOverlapping) {
              nonOverlappingIntervals.add(startTimes[j])
          }
          dailyScheduleDict.put(key, nonOverlappingIntervals)
      }
      return DailyBusinessHoursSchedule(scheduleName, scheduleId, dailyScheduleDict, timezone)
  }

  @JvmStatic
  internal fun parseShiftDetail(businessHoursStr: String): GallevoShiftDetail{
      val jsonObj = JSONObject(businessHoursStr)
      val scheduleName = jsonObj.getString("shift_name")
      val scheduleId = jsonObj.getString("shift_id")
      val timezone = jsonObj.getString("timezone")
      val shiftIntervals: ArrayList<GallevoShiftInterval> = ArrayList()
      val shiftIntervalsArray = jsonObj.getJSONArray("shift_intervals")
      for (i in 0..(shiftIntervalsArray.length() - 1)) {
          val shiftIntervalObj = shiftIntervalsArray.getJSONObject(i)
          parseShiftIntervals(shiftIntervalObj, false, timezone).forEach { shiftInterval ->
              val day = GallevoShiftTime(shiftInterval.startTime.dayOfWeek,
                                        shiftInterval.startTime.hour,
                                        shiftInterval.startTime.minutes)
              val endDay = GallevoShiftTime(shiftInterval.endTime.dayOfWeek,
                                             shiftInterval.endTime.hour,
                                             shiftInterval.endTime.minutes)
              shiftIntervals.add(GallevoShiftInterval(day, endDay))
          }
      }
      return GallevoShiftDetail(shiftIntervals, timezone, scheduleId, scheduleName)
  }

  @JvmStatic
  internal fun isShiftEnabled(context: Context): Boolean {
      val config = GallevoSharedPreferences.getInstance(context).getSdkConfig()
      val businessHoursEnabled = config?.misc?.businessHoursEnabled
      if (businessHoursEnabled != null) {
          return businessHoursEnabled
      }
      return false
  }

  @JvmStatic
  internal fun calendarForTime(timeInMillis: Long, timezone: String): Calendar {
      val calendar = Calendar.getInstance()
      calendar.timeInMillis = timeInMillis
      calendar.timeZone = TimeZone.getTimeZone(timezone)
      return calendar
  }

  private fun parseShiftIntervals(jsonObject: JSONObject, shouldBeConverted: Boolean, timezone: String): ArrayList<ShiftInterval> {
      val shiftIntervals = ArrayList<ShiftInterval>()
      val startTime = parseShiftTime(jsonObject.getJSONObject("start_time"), timezone)
      val endTime = parseShiftTime(jsonObject.getJSONObject("end_time"), timezone)
      if (shouldBeConverted && (startTime.dayOfWeek != endTime.dayOfWeek)) {
          var endShiftHalf = ShiftTime(startTime.dayOfWeek, 23, 59)
          shiftIntervals.add(ShiftInterval(startTime, endShiftHalf))
          var startShiftHalf = ShiftTime(endTime.dayOfWeek, 0, 0)
          shiftIntervals.add(ShiftInterval(startShiftHalf, endTime))
      } else {
          shiftIntervals.add(ShiftInterval(startTime, endTime))
      }
      return shiftIntervals
  }

  private fun parseShiftTime(jsonObj: JSONObject, timezone: String): ShiftTime {
      val weekDayStr = jsonObj.getString("day_of_week").uppercase(Locale.ROOT)
      val day = GallevoDayOfWeek.valueOf(weekDayStr)
      val timeStr = jsonObj.getString("time")

      val timeZone = TimeZone.getTimeZone(timezone)
      val format = SimpleDateFormat("hh:mm aa", Locale.ROOT)
      format.timeZone = timeZone

      val date = format.parse(timeStr)!!
      val calendar = BusinessHoursParser.calendarForTime(date.time, timezone)
      val hour = calendar.get(Calendar.HOUR_OF_DAY)
      val minutes = calendar.get(Calendar.MINUTE)
      return ShiftTime(day, hour, minutes)
  }
}
