/*
 * Maps a check-in time entity to its UI model: the time passes through unchanged, and the message
 * resource is chosen only by the time type, with singular and plural units kept apart.
 */
package com.lansalor.safe.dashboard.checkIn

import com.lansalor.domain.usecases.family.CheckInTimeEntity
import com.lansalor.domain.usecases.family.CheckInTimeType
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.checkIn.models.CheckInTimeEntityUiModel

fun CheckInTimeEntity.mapToUiModel(): CheckInTimeEntityUiModel {
    val time = this.time
    // There is no else branch, so each new time type must get a resource here before this
    // compiles.
    val stringId = when (this.checkInTimeType) {
        CheckInTimeType.LIVE -> R.string.check_in_time_live_tracking
        CheckInTimeType.MINUTE -> R.string.check_in_time_min_ago
        CheckInTimeType.MINUTES -> R.string.check_in_time_mins_ago
        CheckInTimeType.HOUR -> R.string.check_in_time_hour_ago
        CheckInTimeType.HOURS -> R.string.check_in_time_hours_ago
        CheckInTimeType.DAY -> R.string.check_in_time_day_ago
        CheckInTimeType.DAYS -> R.string.check_in_time_days_ago
    }

    return CheckInTimeEntityUiModel(
        time = time,
        messageId = stringId
    )
}
