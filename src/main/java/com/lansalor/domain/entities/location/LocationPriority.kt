/*
 * Enumerates four location priority levels, from high accuracy down to passive.
 */
package com.lansalor.domain.entities.location

enum class LocationPriority {
    PRIORITY_HIGH_ACCURACY,
    PRIORITY_BALANCED_POWER_ACCURACY,
    PRIORITY_LOW_POWER,
    PRIORITY_PASSIVE;
}
