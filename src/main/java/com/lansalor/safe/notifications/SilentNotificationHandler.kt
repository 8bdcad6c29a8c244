/*
 * Turns silent-notification actions into app work: geofence refreshes, location refresh requests,
 * member location updates, and check-in request and response events. Location requests pass a
 * token check and a permission check, then go into a shared flow. A collector started at
 * construction debounces that flow and runs a refresh-location check-in only for a user in live
 * tracking mode. Check-in requests and member check-in responses are re-emitted on shared flows
 * returned by the matching observe methods.
 */
package com.lansalor.safe.notifications

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.domain.usecases.notifications.SilentNotificationHandlerActions
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.CheckInUseCase
import com.lansalor.data.repositories.UserRepo
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.MainActivity
import com.lansalor.safe.geofencing.AddGeofencesWorker
import com.lansalor.safe.utils.validation.CamSdkTokenValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce

class SilentNotificationHandler(private val context: Context) : SilentNotificationHandlerActions {
    companion object {
        /**
         * Debounce quiet period in milliseconds. For example, requests at 0 s, 3 s and 6 s produce
         * a single check-in at about 11 s.
         */
        const val LOCATION_REQUEST_TIMEOUT = 5000L
    }

    /**
     * Has no replay, so a value emitted while no collector is subscribed is dropped.
     */
    internal val locationRequestFlow = MutableSharedFlow<Unit>()
    /**
     * Observers get only requests emitted after they start collecting, since nothing is replayed.
     */
    private val checkInRequestFlow = MutableSharedFlow<AlertPayload>()
    private val memberCheckedInResponseFlow = MutableSharedFlow<AlertPayload>()

    init {
        // Each instance starts its own collector, and nothing here ever cancels it.
        setupLocationRequest()
    }

    override fun updateGeofences() {
        ArloLog.d(TAG, "updateGeofences")
        val appContext = context.applicationContext
        // Scheduling is delegated to AddGeofencesWorker using the application context.
        AddGeofencesWorker.start(appContext)
    }

    override fun locationRequest() {
        ArloLog.d(TAG, "locationRequest")
        // The permission check and emit run only inside this callback, so the validator decides
        // whether a request proceeds.
        CamSdkTokenValidator.checkTokenIsValid {
            if (isLocationPermissionPresented(context)) {
                // The request is collected (and debounced) in setupLocationRequest()
                CoroutineScope(Dispatchers.IO).launch {
                    // Each call launches a new IO coroutine so this non-suspending override can
                    // call the suspending emit; the debounce collapses bursts of calls.
                    locationRequestFlow.emit(Unit)
                }
            }
        }
    }

    override fun setMemberLocationUpdate(alert: AlertPayload) {
        val appContext = context.applicationContext
        // Nothing is shown unless the application reports an activity context that is a
        // MainActivity; the safe casts turn any other case into a no-op.
        if ((appContext as? ArloSafeApplication)?.getActivityContext() != null) {
            ArloLog.d(TAG, "member location update")
            val mainActivity = (appContext as? ArloSafeApplication)?.getActivityContext() as? MainActivity
            mainActivity?.showMemberLocationUpdate()
        }
    }

    override fun setCheckInRequestedUpdate(alert: AlertPayload) {
        ArloLog.d(TAG, "Check in requested")
        // A null args list, an empty one or a null first element drops the request after logging.
        if (alert.args?.firstOrNull() != null) {
            CoroutineScope(Dispatchers.IO).launch {
                checkInRequestFlow.emit(alert)
            }
        }
    }

    override fun observeCheckInRequests(): Flow<AlertPayload> {
        return checkInRequestFlow
    }

    override fun setMemberCheckedInUpdate(alert: AlertPayload) {
        ArloLog.d(TAG, "Member checked in")
        // Uses the same non-null first-argument filter as check-in requests, but emits the whole
        // alert.
        alert.args?.firstOrNull()?.let {
            CoroutineScope(Dispatchers.IO).launch {
                memberCheckedInResponseFlow.emit(alert)
            }
        }
    }

    override fun observeMemberCheckedInResponse(): Flow<AlertPayload> {
        return memberCheckedInResponseFlow
    }

    private fun setupLocationRequest() {
        CoroutineScope(Dispatchers.IO).launch {
            ArloLog.d("SilentNotificationHandler", "locationRequest: collecting flow")
            // with debounce we will wait for {LOCATION_REQUEST_TIMEOUT} only once no new flow coming
            // new flows will restart the debounce timer
            locationRequestFlow.debounce(LOCATION_REQUEST_TIMEOUT).collect {
                // limit only to live tracked users
                if (UserRepo.getInstance().getActiveUser()?.getUserTrackingMode() == TrackingModeType.LIVE) {
                    val checkInUseCase = CheckInUseCase(UserRepo.getInstance())
                    // The scope adds a SupervisorJob to the collector's scope, so a failure in the
                    // use case cannot cancel the collecting job.
                    useCaseRunner(
                        scope = this + SupervisorJob(),
                        block = {
                            checkInUseCase
                                .invoke(CheckInUseCase.Params(CheckInType.REFRESHLOCATION))
                        },
                        onSuccess = {
                            ArloLog.d(
                                "SilentNotificationHandler",
                                "locationRequest: successful checkIn"
                            )
                        },
                        onError = {
                            ArloLog.w(
                                "SilentNotificationHandler",
                                "locationRequest: get user location error $it"
                            )
                        }
                    )
                } else {
                    // Reached when there is no active user or the tracking mode is not LIVE.
                    ArloLog.d(
                        "SilentNotificationHandler",
                        "locationRequest: User is not being live tracked."
                    )
                }
            }
        }
    }

    /**
     * Fine location is always required, and background location is also required on API 29 (Q) and
     * above; below Q only the fine check applies.
     */
    private fun isLocationPermissionPresented(context: Context): Boolean {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ArloLog.w(
                TAG,
                "locationRequest: Location Permission not granted. Cannot process location request."
            )
            return false
        } else if (
            android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ArloLog.w(
                TAG,
                "locationRequest: Background Location Permission not granted. Cannot process location request."
            )
            return false
        }
        return true
    }
}
