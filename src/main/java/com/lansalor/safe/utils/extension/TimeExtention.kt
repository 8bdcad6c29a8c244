/*
 * Formats an epoch-millisecond timestamp as hours and minutes, following the device's 12- or
 * 24-hour setting and the default locale.
 */
package com.lansalor.safe.utils.extension

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Long.toTimeHhMm(context: Context): String {
    val is24Hour = DateFormat.is24HourFormat(context)
    // For example, 14:05 becomes "14:05", or "02:05" plus the locale's PM marker.
    val timeFormat = if (is24Hour) SimpleDateFormat("HH:mm", Locale.getDefault()) else SimpleDateFormat("hh:mmaa", Locale.getDefault())
    return timeFormat.format(Date(this))
}
