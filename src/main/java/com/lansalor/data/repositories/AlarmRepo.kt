package com.lansalor.data.repositories

import android.annotation.SuppressLint
import android.location.Location
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.lansalor.data.datasources.models.alarms.AlarmLocationDTO
import com.lansalor.data.datasources.models.alarms.AlarmRecordingDTO
import com.lansalor.data.datasources.models.alarms.AlarmRequestDTO
import com.lansalor.data.datasources.models.alarms.CancelAlarmRequestDTO
import com.lansalor.data.datasources.models.alarms.UpdateAlarmDTO
import com.lansalor.data.datasources.models.media.MediaMetadataDTO
import com.lansalor.data.datasources.models.media.ThumbnailMetadataDTO
import com.lansalor.data.datasources.models.media.VideoMetadataDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.invoke
import com.lansalor.data.datasources.remote.awsS3.InputStreamRequestBody
import com.lansalor.data.datasources.remote.awsS3.MediaAWSAPIProvider
import com.lansalor.data.datasources.utils.DataUtils
import com.lansalor.data.mappers.AlarmMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmActions
import com.lansalor.domain.usecases.alarms.AlarmRecording
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.domain.usecases.alarms.DispatchServiceContactsEntity
import com.lansalor.domain.usecases.alarms.ServiceType
import com.lansalor.domain.usecases.alarms.media.MediaEntity
import com.lansalor.domain.usecases.alarms.media.MediaType
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.tasks.await

/**
 * Alarms on the backend (create, cancel, list, update, the dispatch service's contacts), the media
 * an alarm carries (presigned upload URL, the upload, its metadata) and the device location they
 * are sent with.
 */
class AlarmRepo(
    private val mediaAWSAPIProvider: MediaAWSAPIProvider = MediaAWSAPIProvider.instance
) : AlarmActions {

    /**
     * The alarm statuses the help screen has shown, newest first; kept while the process lives.
     */
    @get:JvmName("alarmStatusHistoryValue")
    val alarmStatusHistory: MutableList<ActiveAlarmEntity> = mutableListOf()

    /**
     * This hands out the same mutable list, not a copy, so callers' changes show up in the repo.
     */
    fun getAlarmStatusHistory() = alarmStatusHistory

    /**
     * These are getters, so they are looked up on each use rather than fixed at construction.
     */
    private val context get() = AppArchitecture.applicationContext

    private val api get() = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

    override suspend fun createAlarm(
        serviceTypes: List<ServiceType>,
        triggeredByType: AlarmTriggeredType,
        alarmForUserID: String?,
        delay: Int,
        latitude: Double?,
        longitude: Double?
    ): String? {
        // Given coordinates are sent with accuracy 0. Otherwise a fresh fix is tried first, then
        // the last known one. With neither, no alarm is created and an endpoint error with a null
        // code is thrown.
        val location = if (latitude != null && longitude != null) {
            AlarmLocationDTO(latitude, longitude, 0)
        } else {
            (requestNewLocationData() ?: getLastKnownLocation())?.toAlarmLocationDTO()
                ?: throw LocalizedDomainError.ArloAPIError(
                    ArloAPIErrorKind.EndpointError(null, "The current location is unknown")
                )
        }
        // userId is the person the alarm is for and defaults to the signed-in user. triggeredById
        // is always the signed-in user. A missing app version is sent as "".
        val request = AlarmRequestDTO(
            userId = alarmForUserID ?: AppArchitecture.getUserId(),
            alarmLocation = location,
            serviceTypes = serviceTypes.map { it.serviceName }.toTypedArray(),
            triggeredBy = triggeredByType.friendlyName,
            triggeredById = AppArchitecture.getUserId(),
            delay = delay,
            mobileAppVersion = DataUtils.getAPPVersion() ?: ""
        )
        // Gives null when the body or its data is missing.
        return api.invoke { createAlarm(AppArchitecture.getAuthToken(), request) }?.data?.alarmId
    }

    override suspend fun cancelAlarm(alarmId: String, pin: String, alarmForUserID: String?): Boolean {
        val request = CancelAlarmRequestDTO(alarmId, alarmForUserID ?: AppArchitecture.getUserId(), pin)
        // True only when the envelope reports success. A missing body gives false.
        return api.invoke { cancelAlarm(AppArchitecture.getAuthToken(), alarmId, request) }?.success == true
    }

    /**
     * A missing body or alarm list gives an empty list, not an error.
     */
    override suspend fun getUserAlarms(): List<ActiveAlarmEntity> =
        api.invoke { getAlarms(AppArchitecture.getAuthToken()) }?.data?.userAlarms
            ?.map { AlarmMapper.convertActiveAlarmDTOToActiveAlarmEntity(it) }
            .orEmpty()

    /**
     * This fetches every alarm on each call. It gives null when the id is not among them.
     */
    override suspend fun getActiveAlarm(alarmId: String): ActiveAlarmEntity? =
        getUserAlarms().firstOrNull { it.alarmId == alarmId }

    /**
     * A missing body or data is reported as a parsing error.
     */
    override suspend fun getDispatchServiceContacts(userId: String): DispatchServiceContactsEntity =
        api.invoke { getDispatchServiceContacts(AppArchitecture.getAuthToken(), userId) }?.data
            ?.let { AlarmMapper.convertDispatchServiceContactsDTOToDispatchServiceContactsEntity(it) }
            ?: throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())

    /**
     * Permission is not checked here. Any failure, including a missing permission, is logged and
     * gives null.
     */
    @SuppressLint("MissingPermission")
    override suspend fun getLastKnownLocation(): Location? = runCatching {
        LocationServices.getFusedLocationProviderClient(context).lastLocation.await()
    }.onFailure { ArloLog.w(TAG, "No last known location", it) }.getOrNull()

    @SuppressLint("MissingPermission")
    override suspend fun requestNewLocationData(): Location? = runCatching {
        // There is no cancellation token. A task that completes without a fix also gives null.
        LocationServices.getFusedLocationProviderClient(context)
            .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null).await()
    }.onFailure { ArloLog.w(TAG, "No current location", it) }.getOrNull()

    override suspend fun updateActiveAlarm(
        alarmId: String,
        updateLocation: Boolean,
        alarmRecording: AlarmRecording?,
        latitude: Double?,
        longitude: Double?
    ): Boolean {
        // When updateLocation is false, no location is sent, even if coordinates are passed.
        // Unlike createAlarm, a failed fresh fix does not fall back to the last known location; it
        // sends a null location.
        val location = when {
            !updateLocation -> null
            latitude != null && longitude != null -> AlarmLocationDTO(latitude, longitude, 0)
            else -> requestNewLocationData()?.toAlarmLocationDTO()
        }
        val request = UpdateAlarmDTO(
            alarmId = alarmId,
            userId = AppArchitecture.getUserId(),
            alarmLocation = location,
            recording = alarmRecording?.let { AlarmRecordingDTO(it.url, it.dateTime, DataUtils.getAndroidID()) }
        )
        return api.invoke { updateAlarm(AppArchitecture.getAuthToken(), alarmId, request) }?.success == true
    }

    override suspend fun getPresignedURLToUploadMedia(mediaType: MediaType): MediaEntity =
        api.invoke { getPresignedURL(AppArchitecture.getAuthToken(), mediaType.extension) }?.data
            ?.let { MediaEntity(it.presignedURL, it.fileName, MediaType.enumOf(it.type), maxDuration = it.maxDuration) }
            ?: throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())

    /**
     * Any exception is logged and gives false instead of propagating. This includes a uri that
     * cannot be opened.
     */
    override suspend fun uploadMediaToServer(presignedURL: String, fileUri: Uri): Boolean = try {
        mediaAWSAPIProvider.awsS3MediaDataSource
            .uploadFile(presignedURL, InputStreamRequestBody(context.contentResolver, fileUri))
            .isSuccessful
    } catch (e: Exception) {
        ArloLog.w(TAG, "Media upload failed", e)
        false
    }

    override suspend fun uploadMediaMetadata(alarmId: String, fileUri: Uri, mediaEntity: MediaEntity): Boolean {
        // A missing or non-positive size from the entity is replaced by the length of the file's
        // request body.
        val size = mediaEntity.size?.takeIf { it > 0 }
            ?: InputStreamRequestBody(context.contentResolver, fileUri).contentLength()
        val metadata = MediaMetadataDTO(
            alarmId = alarmId,
            fileName = mediaEntity.fileName,
            timeZone = TimeZone.getDefault().id
        )
        if (mediaEntity.type == MediaType.VIDEO) {
            // A missing or non-positive duration is read from the file. An unreadable duration
            // becomes 0, which is sent as "00:00:00". release runs in finally, so the retriever is
            // freed even when setDataSource throws.
            val durationMs = mediaEntity.duration?.takeIf { it > 0 } ?: MediaMetadataRetriever().run {
                try {
                    setDataSource(context, fileUri)
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                } finally {
                    release()
                }
            }
            // Videos carry video metadata and a duration. Every other type is sent as thumbnail
            // metadata.
            metadata.video = VideoMetadataDTO(size, mediaEntity.type.contentType)
            metadata.duration = formatDuration(durationMs)
        } else {
            metadata.thumbnail = ThumbnailMetadataDTO(size, mediaEntity.type.contentType)
        }
        return api.invoke { uploadMediaMetadata(AppArchitecture.getAuthToken(), alarmId, metadata) }?.success == true
    }

    private fun Location.toAlarmLocationDTO() = AlarmLocationDTO(latitude, longitude, accuracy.toInt())

    /**
     * Hours are not wrapped. For example, 3,725,000 ms is 3725 s, which gives "01:02:05", and 100
     * hours gives "100:00:00". Sub-second remainders are dropped.
     */
    private fun formatDuration(durationMs: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    companion object {
        /**
         * instance and getInstance share this one lazy delegate, so both return the same repo. It
         * is built on first access with the default media provider.
         */
        private val instanceDelegate = lazy { AlarmRepo() }

        @get:JvmName("instanceValue")
        val instance: AlarmRepo by instanceDelegate

        @JvmStatic
        fun getInstance(): AlarmRepo = instanceDelegate.value
    }
}
