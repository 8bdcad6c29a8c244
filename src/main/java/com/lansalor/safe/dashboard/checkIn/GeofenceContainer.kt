/*
 * Holds one shared, lazily filled cache of geofences for the active user's family. Callers get the
 * container through the companion's getInstance, then suspend in getGeofenceList. That call either
 * returns the cached list at once or runs the geofence use case in the given scope and resumes
 * with its result. Failures passed to onError are logged and answered with whatever is cached.
 */
package com.lansalor.safe.dashboard.checkIn

import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.domain.usecases.geofencing.GetGeofencesUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.checkin.LocationEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope

class GeofenceContainer(
    val userActions: UserActions,
    val getGeofencesUseCase: GetGeofencesUseCase
) {

    /**
     * This list is replaced only on a successful load, and while it is empty every call queries
     * again.
     */
    private var geofenceList: List<GeofenceEntity> = emptyList()

    // Returns the cached geofences, or loads them for the active user's family;
    // on error the current (possibly empty) list is returned.
    suspend fun getGeofenceList(scope: CoroutineScope): List<GeofenceEntity> =
        suspendCoroutine { continuation ->
            if (geofenceList.isNotEmpty()) {
                continuation.resume(geofenceList)
            } else {
                // With no active user or no single family id, the current list is returned.
                val activeFamilyId = userActions.getActiveUser()?.singleFamilyId
                if (activeFamilyId == null) {
                    continuation.resume(geofenceList)
                    return@suspendCoroutine
                }
                // Each callback resumes the continuation, and the caller stays suspended until one
                // of them runs.
                activeFamilyId.let { familyId ->
                    this.useCaseRunner(
                        scope = scope,
                        block = { getGeofencesUseCase.invoke(GetGeofencesUseCase.Params(familyIds = arrayListOf(familyId))) },
                        onSuccess = {
                            geofenceList = it
                            continuation.resume(geofenceList)
                        },
                        onError = { error: BaseException ->
                            ArloLog.e(getTAG(), error.message, error)
                            continuation.resume(geofenceList)
                        })
                }
            }
        }

    companion object {
        private var INSTANCE: GeofenceContainer? = null

        fun getInstance(
            userActions: UserActions,
            getGeofencesUseCase: GetGeofencesUseCase
        ): GeofenceContainer {
            // Once the instance is set, it is returned as is and any later arguments are ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE = GeofenceContainer(userActions, getGeofencesUseCase)
                return INSTANCE!!
            }
        }

        /**
         * Matching is plain string equality of the geofence name and the location's place name,
         * and ids are not compared.
         */
        fun isMatchPlace(geofence: GeofenceEntity, location: LocationEntity): Boolean {
            return geofence.name == location.geoLocationName
        }
    }
}
