/*
 * Backs a check-in screen for one family member, chosen in onCreate from the "member_id" value
 * passed to the screen. getLastKnownLocationAndTrack polls that member's location history about
 * once a minute. It also fetches the history again each time the check-in-request notification
 * flow emits. Each fetched LocationEntity list is mapped on the background dispatcher into UI
 * models and posted to checkInList. getLatestLocation, createAlarm and checkUserInUS read from
 * that list. Tracking and updating do nothing until familyMember is set, either by onCreate or by
 * assigning the public var.
 */
package com.lansalor.safe.dashboard.checkIn

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.domain.usecases.alarms.ServiceType
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.notifications.GetRequestCheckInFlowUseCase
import com.lansalor.domain.usecases.notifications.NotificationActions
import com.lansalor.domain.usecases.user.checkin.CheckInRequestUseCase
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.GetUserLocationsUseCase
import com.lansalor.domain.usecases.user.checkin.LocationEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.dataProvider.getDataProvider
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.checkIn.models.CheckInLocationUiModel
import com.lansalor.safe.dashboard.checkIn.models.CheckInTimeEntityUiModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * By default the location mapper is built with the same geocoder and background dispatcher that
 * this class uses, so geocoding for the list and for checkUserInUS goes through one provider.
 */
class CheckInViewModel(
    private val getUserLocationsUseCase: GetUserLocationsUseCase = GetUserLocationsUseCase(UserRepo.getInstance()),
    private val sharedViewModel: SharedViewModel,
    private val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val geocoder: GeocodeProvider = GeocodeProviderImpl(),
    private val locationMapper: CheckInLocationUiMapper = CheckInLocationUiMapper(geocodeProvider = geocoder, dispatcher = backgroundDispatcher),
    private val arloNotifications: NotificationActions
) : BaseViewModel(), DefaultLifecycleObserver {
    private val _checkInList = MutableLiveData<List<CheckInLocationUiModel>>()
    private val _checkInSent = SingleLiveEvent<Boolean>()
    val checkInSent: LiveData<Boolean> = _checkInSent

    val checkInList: LiveData<List<CheckInLocationUiModel>>
        get() = _checkInList

    /**
     * While this is null, getLastKnownLocationAndTrack, updateLastKnownLocation and the
     * notification-driven refresh all do nothing.
     */
    var familyMember: MemberStatusWithLocation? = null
    /**
     * Both jobs are kept so that a repeated call cancels the previous job first, which leaves at
     * most one notification subscription and one polling loop per ViewModel.
     */
    private var checkInNotificationsJob: Job? = null
    private var lastKnownLocationJob: Job? = null

    override fun onCreate(owner: LifecycleOwner) {
        // If the provider or the key is missing, userId is null and familyMember is reset to null
        // rather than left unchanged.
        val userId = owner.getDataProvider()?.get<String>("member_id")
        familyMember = userId?.let(sharedViewModel::getFamilyMember)
    }

    private fun subscribeOnCheckInNotifications() {
        val useCase = GetRequestCheckInFlowUseCase(arloNotifications)
        checkInNotificationsJob?.cancel()
        checkInNotificationsJob = useCaseRunner(
            scope = viewModelScope,
            block = { useCase.invoke(Unit) },
            onSuccess = {
                it.collect {
                    // familyMember is read at emission time, so a member assigned after
                    // subscribing is still used here.
                    familyMember?.let {
                        getLastKnownLocations(
                            familyId = it.familyId,
                            userId = it.userId,
                            trackingModeType = it.trackingMode
                        )
                    }
                }
            }
        )
    }

    fun getLastKnownLocationAndTrack() {
        familyMember?.let { member ->
            subscribeOnCheckInNotifications()
            lastKnownLocationJob?.cancel()
            // The loop ends only when this job is cancelled or viewModelScope is cleared. It uses
            // the member captured above, even if familyMember changes later.
            lastKnownLocationJob = viewModelScope.launch {
                while (true) {
                    getLastKnownLocations(
                        familyId = member.familyId,
                        userId = member.userId,
                        trackingModeType = member.trackingMode
                    )
                    // GET_LAST_KNOWN_LOCATION_INTERVAL is 60000 ms, so a fetch is requested
                    // roughly once a minute after the first immediate one.
                    delay(GET_LAST_KNOWN_LOCATION_INTERVAL)
                }
            }
        }
    }

    fun updateLastKnownLocation() {
        familyMember?.let { member ->
            getLastKnownLocations(
                familyId = member.familyId,
                userId = member.userId,
                trackingModeType = member.trackingMode
            )
        }
    }

    fun getLastKnownLocations(
        familyId: String,
        userId: String,
        trackingModeType: TrackingModeType?
    ) {
        ArloLog.d(TAG, "getLastKnownLocations")
        // A null tracking mode is treated as LIVE when choosing which check-in types to request.
        val checkInModeType = CheckInType.listOfCheckInTypesByTrackingMode(
            mode = trackingModeType
                ?: TrackingModeType.LIVE
        )
        useCaseRunner(
            scope = viewModelScope,
            block = {
                getUserLocationsUseCase.invoke(
                    GetUserLocationsUseCase.Params(
                        familyId = familyId,
                        userId = userId,
                        count = 1000,
                        checkInType = checkInModeType
                    )
                )
            },
            onSuccess = { updateUserLocations(userLocations = it, memberId = userId) },
            onError = ::handleError
        )
    }

    fun getLatestLocation(): CheckInLocationUiModel? {
        // The first element is taken as the latest, so this relies on the order produced by the
        // use case and the mapper; it returns null before the first load or on an empty list.
        return checkInList.value?.firstOrNull()
    }

    fun createAlarm(familyMember: MemberStatusWithLocation) {
        // Entries missing either coordinate are skipped; if none has both, or the list is not
        // loaded yet, no alarm is created.
        checkInList.value?.firstOrNull { it.latitude != null && it.longitude != null }
            ?.let {
                createAlarm(
                    alarmForUser = familyMember,
                    latitude = it.latitude!!,
                    longitude = it.longitude!!
                )
            }
    }

    fun checkUserInUS(latestLocation: CheckInLocationUiModel): Boolean {
        // A missing coordinate returns false without calling the geocoder.
        return if (latestLocation.latitude != null && latestLocation.longitude != null) {
            geocoder.isLocationInUS(
                latitude = latestLocation.latitude,
                longitude = latestLocation.longitude
            )
        } else false
    }

    private fun updateUserLocations(userLocations: List<LocationEntity>, memberId: String) {
        ArloLog.d(TAG, "updateUserLocations")

        // Failures during mapping are logged by this handler instead of propagating, and
        // checkInList keeps its previous value.
        viewModelScope.launch(backgroundDispatcher + CoroutineExceptionHandler { _, throwable ->
            ArloLog.e(TAG, "Failed to map user locations", throwable)
        }) {
            val userId = AppArchitecture.getUserId()

            val mappedList = locationMapper.transform(userLocations, this)
                .map {
                    // For example, a member viewing their own history sees REQUEST entries flagged
                    // as received; anyone else viewing that history gets the flag set to false.
                    if (it.checkInType == CheckInType.REQUEST) {
                        it.copy(showCheckInReceived = userId == memberId)
                    } else it
                }
            // postValue is used because this runs on the background dispatcher, not the main
            // thread.
            _checkInList.postValue(mappedList)
        }
    }

    private fun createAlarm(
        alarmForUser: MemberStatusWithLocation,
        latitude: Double,
        longitude: Double
    ) {
        ArloLog.d(TAG, "Create alarm")
        // The alarm is always a SendHelp trigger with service type UNKNOWN, and it carries the
        // member's current status and the chosen coordinates.
        sharedViewModel.createEmergencyAlarmTriggeredByPerson(
            serviceType = ServiceType.UNKNOWN,
            userId = alarmForUser.userId,
            userState = alarmForUser.status,
            alarmLocation = Location(
                latitude = latitude,
                longitude = longitude
            ),
            alarmTrigger = AlarmTrigger.SendHelp
        )
    }

    fun sendCheckInRequest(familyId: String, userId: String, message: String) {
        ArloLog.d(TAG, "send check in request to $userId")
        val useCase = CheckInRequestUseCase(UserRepo.getInstance())
        // Tracking starts before the request is sent so that the member's reply appears in the
        // list. It uses familyMember, not the userId argument, and does nothing when familyMember
        // is null.
        getLastKnownLocationAndTrack()
        useCaseRunner(
            scope = viewModelScope,
            block = {
                useCase.invoke(
                    CheckInRequestUseCase.Params(
                        familyId = familyId,
                        userId = userId,
                        message = message
                    )
                )
            },
            onSuccess = {
                ArloLog.d(TAG, "check in request result $it")
                _checkInSent.postValue(it)
            },
            onError = ::handleError
        )
    }

    /**
     * Only ArloAPIError is logged; every other error passed here is dropped without any UI signal.
     */
    private fun handleError(error: Throwable) {
        if (error is LocalizedDomainError.ArloAPIError) {
            ArloLog.d(TAG, "Error " + error.localizedMessage)
        }
    }

    fun getCheckInMessageModel(time: Long, trackingModeType: TrackingModeType): CheckInTimeEntityUiModel {
        // time is expected in epoch milliseconds and the difference is converted to whole seconds,
        // so 90500 ms ago gives timeDiff 90.
        val currentTimeMillis = System.currentTimeMillis()
        val timeDiff = (currentTimeMillis - time) / 1000
        // Branch order matters: LIVE mode always wins whatever the age. A future timestamp gives a
        // negative timeDiff, matches no range and falls through to the live-tracking message in
        // else.
        return when {
            trackingModeType == TrackingModeType.LIVE -> CheckInTimeEntityUiModel(
                time = null,
                messageId = R.string.check_in_time_live_tracking
            )

            // The range is inclusive, so exactly 60 s still counts as about a minute ago.
            timeDiff in 0..MINUTE -> CheckInTimeEntityUiModel(
                time = null,
                messageId = R.string.check_in_time_min_ago
            )

            // 61 to 3599 s shows whole minutes; for example, 150 s gives time 2.
            timeDiff in (MINUTE + 1) until HOUR -> CheckInTimeEntityUiModel(
                time = timeDiff / MINUTE,
                messageId = R.string.check_in_time_mins_ago
            )

            timeDiff in HOUR until TWO_HOURS -> CheckInTimeEntityUiModel(
                time = null,
                messageId = R.string.check_in_time_hour_ago
            )

            // 7200 to 86399 s shows whole hours; for example, 9000 s gives time 2.
            timeDiff in TWO_HOURS until DAY -> CheckInTimeEntityUiModel(
                time = timeDiff / HOUR,
                messageId = R.string.check_in_time_hours_ago
            )

            timeDiff in DAY until TWO_DAYS -> CheckInTimeEntityUiModel(
                time = null,
                messageId = R.string.check_in_time_day_ago
            )

            // For example, 200000 s divided by 86400 gives time 2 days.
            timeDiff >= TWO_DAYS -> CheckInTimeEntityUiModel(
                time = timeDiff / DAY,
                messageId = R.string.check_in_time_days_ago
            )

            else -> CheckInTimeEntityUiModel(
                time = null,
                messageId = R.string.check_in_time_live_tracking
            )
        }
    }

    companion object {
        private const val TWO_HOURS: Long = 2 * 3600
        private const val TWO_DAYS: Long = 2 * 24 * 3600
        private const val HOUR: Long = 3600
        private const val DAY: Long = 24 * 3600
        private const val MINUTE: Long = 60
        /**
         * This interval is in milliseconds for delay, while the other constants are in seconds and
         * are compared with timeDiff.
         */
        private const val GET_LAST_KNOWN_LOCATION_INTERVAL = 60000L
    }
}
