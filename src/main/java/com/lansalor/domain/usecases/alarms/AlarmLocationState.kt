/*
 * Three possible states of an alarm's location.
 */
package com.lansalor.domain.usecases.alarms

enum class AlarmLocationState {
    AVAILABLE,
    OUTSIDE_US,
    UNKNOWN_LOCATION
}
