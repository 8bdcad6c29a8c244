/*
 * Updates an active alarm: it optionally stamps a captured media URL with the current time, turns
 * the given coordinates into an address, records a device check-in, and then asks AlarmActions to
 * update the alarm. The check-in always runs before the alarm update. The Boolean result is
 * whatever updateActiveAlarm returns.
 */
package com.lansalor.domain.usecases.alarms

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UpdateAlarmUseCase(
    private val alarmActions: AlarmActions,
    private val userActions: UserActions,
    private val geocoderProvider: GeocodeProvider = GeocodeProviderImpl(),
) : BaseUseCase<UpdateAlarmUseCase.Params, Boolean>() {

    override suspend fun run(params: Params): Boolean {
        val alarmRecording = if (params.mediaCapturedURL != null) {
            val mediaURL = params.mediaCapturedURL
            // The stamp is the moment run executes. Locale.US keeps digits and separators the same
            // on any device locale, and Z appends a numeric zone offset such as +0000.
            val dateTime =
                SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US
                ).format(Date())
            val recording = AlarmRecording(
                url = mediaURL,
                dateTime = dateTime,
            )
            ArloLog.d(this.TAG, "update media $recording")
            recording
        } else {
            null
        }

        // Both coordinates must be present to attempt a lookup. With either one missing, or with
        // no address returned, the check-in gets an empty string.
        val address = if (params.latitude != null && params.longitude != null) {
            val addresses = geocoderProvider.getAddressFromLocation(
                latitude = params.latitude,
                longitude = params.longitude
            )
            addresses?.getAddressLine(0) ?: ""
        } else {
            ""
        }

        // The check-in runs even without coordinates, passing the nulls through unchanged.
        userActions.checkIn(
            checkInType = CheckInType.DEVICE,
            latitude = params.latitude,
            longitude = params.longitude,
            address = address
        )
        return alarmActions.updateActiveAlarm(
            params.alarmId,
            params.updateLocation,
            alarmRecording,
            latitude = params.latitude,
            longitude = params.longitude
        )
    }

    data class Params(
        val alarmId: String,
        val updateLocation: Boolean,
        val mediaCapturedURL: String? = null,
        val mediaDateTime: String? = null,
        val latitude: Double? = null,
        val longitude: Double? = null,
    )
}
