/*
 * Holds a check-in status with its times and place, and the coordinates default to zero when
 * omitted.
 */
package com.lansalor.domain.usecases.family

data class CheckInEntity(
  val timeStamp: Long,
  val isCheckedIn: Boolean,
  val timeRequestSent: Long,
  val timeCheckedIn: Long,
  val checkInLocation: String,
  val lat: Long = 0L,
  val long: Long = 0L
)
