/*
 * Holds an entitlement's feature switches and numeric limits as read-only values.
 */
package com.lansalor.data.datasources.models.user

/**
 * All thirteen properties are required and non-null, so every value must be supplied at
 * construction.
 */
data class EntitlementDTO(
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
    val locationPollingPeriodMinutes: Int,
    val maxPlaces: Int
)
