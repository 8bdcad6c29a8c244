/*
 * Declares suspending alarm operations: creating, PIN-based cancelling, fetching, updating with
 * location or a recording, dispatch contacts, device location and media upload. Most methods
 * declare LocalizedDomainError. The three media methods take, in turn, a media type, then a
 * presigned URL with a file Uri, then an alarm id with the file Uri and a MediaEntity.
 */
package com.lansalor.domain.usecases.alarms

import android.location.Location
import android.net.Uri
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.media.MediaEntity
import com.lansalor.domain.usecases.alarms.media.MediaType
import java.io.IOException

interface AlarmActions {

    /**
     * serviceTypes defaults to empty and both coordinates default to null, so callers may omit
     * them; the returned id is nullable.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun createAlarm(
        serviceTypes: List<ServiceType> = emptyList(),
        triggeredByType: AlarmTriggeredType,
        alarmForUserID: String?,
        delay: Int,
        latitude: Double? = null,
        longitude: Double? = null
    ): String?

    @Throws(LocalizedDomainError::class)
    suspend fun cancelAlarm(alarmId: String, pin: String, alarmForUserID: String?): Boolean
    @Throws(LocalizedDomainError::class)
    suspend fun getUserAlarms(): List<ActiveAlarmEntity>
    @Throws(LocalizedDomainError::class)
    suspend fun getActiveAlarm(alarmId: String): ActiveAlarmEntity?
    @Throws(LocalizedDomainError::class)
    suspend fun getDispatchServiceContacts(userId: String): DispatchServiceContactsEntity
    /**
     * Neither location method declares LocalizedDomainError, and each leaves the no-location case
     * to a null result.
     */
    suspend fun getLastKnownLocation(): Location?
    suspend fun requestNewLocationData(): Location?
    @Throws(LocalizedDomainError::class)
    suspend fun updateActiveAlarm(
        alarmId: String,
        updateLocation: Boolean = true,
        alarmRecording: AlarmRecording? = null,
        latitude: Double? = null,
        longitude: Double? = null
    ): Boolean

    @Throws(LocalizedDomainError::class)
    suspend fun getPresignedURLToUploadMedia(mediaType: MediaType): MediaEntity

    suspend fun uploadMediaToServer(presignedURL: String, fileUri: Uri): Boolean

    /**
     * The only method that also declares IOException.
     */
    @Throws(LocalizedDomainError::class, IOException::class)
    suspend fun uploadMediaMetadata(alarmId: String, fileUri: Uri, mediaEntity: MediaEntity): Boolean
}
