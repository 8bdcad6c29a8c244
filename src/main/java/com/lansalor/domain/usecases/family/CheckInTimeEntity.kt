/*
 * Pairs a nullable time value with a CheckInTimeType label for it.
 */
package com.lansalor.domain.usecases.family

class CheckInTimeEntity(
  val time: Long?,
  val checkInTimeType: CheckInTimeType
)
