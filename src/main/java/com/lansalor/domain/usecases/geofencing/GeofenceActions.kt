/*
 * Declares the suspending geofence operations the use cases depend on: listing, adding, updating,
 * removing, status updates and per-member notification configuration. Each one is annotated to
 * throw LocalizedDomainError, so callers must be ready to handle it.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.errors.LocalizedDomainError

interface GeofenceActions {
    @Throws(LocalizedDomainError::class)
    suspend fun getGeofences(familyIds: List<String>): List<GeofenceEntity>

    @Throws(LocalizedDomainError::class)
    suspend fun updateGeofenceStatus(
        locationId: String,
        type: String,
        latitude: Double,
        longitude: Double
    ): Boolean

    /**
     * The family id is passed separately from the entity; AddGeofenceUseCase takes it from the
     * active user.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun addGeofence(geofenceEntity: GeofenceEntity, familyId: String): String?
    @Throws(LocalizedDomainError::class)
    suspend fun updateGeofence(
        locationId: String,
        familyId: String,
        geofenceEntity: GeofenceEntity
    ): Boolean

    @Throws(LocalizedDomainError::class)
    suspend fun removeGeofence(locationId: String): Boolean
    @Throws(LocalizedDomainError::class)
    suspend fun getUserActiveGeofences(memberId: String): List<GeofenceEntity>
    @Throws(LocalizedDomainError::class)
    suspend fun getGeofenceConfiguration(
        locationId: String,
        familyId: String,
        memberId: String
    ): GeofenceConfigurationEntity?

    @Throws(LocalizedDomainError::class)
    suspend fun configGeofenceNotifications(
        locationId: String,
        familyId: String,
        memberId: String,
        onEnter: Boolean,
        onLeave: Boolean
    ): Boolean
}
