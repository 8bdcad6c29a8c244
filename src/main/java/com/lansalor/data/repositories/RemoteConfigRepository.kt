/*
 * Reads two thresholds, a widget switch, app update information and a minimum geofence radius from
 * Firebase Remote Config. The shared instance sets local XML defaults and a fetch interval when it
 * is created. Each getter then fetches and activates before reading its key. Keys missing from the
 * fetched config fall back to the XML defaults.
 */
package com.lansalor.data.repositories

import com.lansalor.data.R
import com.lansalor.domain.usecases.remoteconfig.RemoteConfigActions
import com.lansalor.domain.usecases.remoteconfig.models.AppStatus
import com.lansalor.domain.usecases.remoteconfig.models.AppUpdate
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import kotlinx.coroutines.tasks.await

class RemoteConfigRepository : RemoteConfigActions {
    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
    companion object {
        private var INSTANCE: RemoteConfigRepository? = null
        fun getInstance(): RemoteConfigRepository {
            return INSTANCE ?: synchronized(this) {
                RemoteConfigRepository().also { INSTANCE = it }
            }
        }
    }
    
    init {
        val configSettings = remoteConfigSettings {
            // Within 3600 seconds of the last successful fetch, fetchAndActivate serves cached
            // values instead of contacting the server.
            minimumFetchIntervalInSeconds = 60 * 60 // One hour
        }
        // Neither setter is awaited, so both run in the background while the constructor returns.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    override suspend fun getLastSeenThreshold(): Long {
        // Awaiting suspends until fetched values are activated; a failed task makes await throw,
        // so the read below is skipped.
        remoteConfig.fetchAndActivate().await()
        return remoteConfig.getLong("last_seen_threshold")
    }

    override suspend fun getOfflineThreshold(): Long {
        remoteConfig.fetchAndActivate().await()
        return remoteConfig.getLong("offline_threshold")
    }

    override suspend fun isWidgetEnabled(): Boolean {
        remoteConfig.fetchAndActivate().await()
        return remoteConfig.getBoolean("isWidgetEnabled")
    }

    override suspend fun getAppStatus(): List<AppUpdate> {
        remoteConfig.fetchAndActivate().await()
        val appStatus = remoteConfig.getString("app_status")
        // A blank string yields an empty list; otherwise Gson parses the JSON into AppStatus, and
        // only its updateInfo list is returned.
        if (appStatus.isNotBlank()) {
            return  Gson().fromJson(appStatus, AppStatus::class.java).updateInfo
        } else return emptyList<AppUpdate>()
    }

    override suspend fun getMinGeofenceRadius(): Double {
        remoteConfig.fetchAndActivate().await()
        // Uses the XML default when the fetched config lacks the key, or 0.0 when neither source
        // has it.
        return remoteConfig.getDouble("min_geofence_radius")
    }
}
