package com.lansalor.safe.dashboard.checkIn.models

/**
 * message is an Int, unlike the String message of the location model.
 */
class CheckInTimeEntityUiModel(
    val time: Long?,
    val message: Int
) {
}
