/*
 * Labels a check-in time as live, or as singular or plural minutes, hours or days.
 */
package com.lansalor.domain.usecases.family

enum class CheckInTimeType {
  LIVE, MINUTE, MINUTES, HOUR, HOURS, DAY, DAYS
}
