/*
 * Holds entitlement limits and feature flags as plain counts and booleans, compared by value as a
 * data class, with no range checks.
 */
package com.lansalor.domain.usecases.entitlements

data class EntitlementEntity(
    val arloSafeSupport: Boolean,
    val userCount: Int,
    val userDeviceCount: Int,
    val groupCount: Int,
    val directDispatch: Boolean,
    val crashDetection: Boolean,
    val countLocationHistory: Int,
    val checkIn: Boolean,
    val countAccessorySupport: Boolean,
    val watchSupport: Boolean,
    val numContacts: Int,
    val locationPollingPeriod: Int,
    val maxPlaces: Int
)
