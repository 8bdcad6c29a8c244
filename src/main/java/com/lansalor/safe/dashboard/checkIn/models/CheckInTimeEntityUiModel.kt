package com.lansalor.safe.dashboard.checkIn.models

/**
 * messageId is a string resource id, unlike the String message of the location model.
 */
class CheckInTimeEntityUiModel(
    val time: Long?,
    val messageId: Int
) {
}
