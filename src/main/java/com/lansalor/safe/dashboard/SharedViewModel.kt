/*
 * Holds the dashboard's shared screen state and runs the family, places, location, check-in and
 * alarm requests that fill it. Each request goes through the private useCaseRunner wrapper, and
 * its result is written into LiveData fields or into three StateFlow states: alarm, family safety
 * and top level. Those states change only through copy functions that read the current value and
 * store the new one. Family data arrives two ways: as a polled stream from
 * loadFamilyWithLocations, or as a one-time load from refreshFamilyMembersAndLocations. The
 * requestingMembersLocationUpdate flag stops those two loads from overlapping, and both end in the
 * same result and error handlers. Alarm events from ZenBroadcastReceiver reach this object only
 * between subscribeToAlarmEvents and unsubscribeFromAlarmEvents.
 */
package com.lansalor.safe.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.commonaccount.di.component.CamSdkApiComponentHolder
import com.lansalor.data.datasources.cache.ApiCacheProvider
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.RemoteConfigRepository
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.AlarmCreationError
import com.lansalor.domain.usecases.alarms.AlarmLocationState
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.domain.usecases.alarms.CreateAlarmError
import com.lansalor.domain.usecases.alarms.CreateAlarmUseCase
import com.lansalor.domain.usecases.alarms.CreateEmergencyAlarmTriggeredByPersonUseCase
import com.lansalor.domain.usecases.alarms.DispatchServiceContactsEntity
import com.lansalor.domain.usecases.alarms.GetActiveAlarmUseCase
import com.lansalor.domain.usecases.alarms.GetAlarmsUseCase
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.alarms.GetDispatchServiceContactsUseCase
import com.lansalor.domain.usecases.alarms.ServiceType
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.family.FamilyMemberState
import com.lansalor.domain.usecases.family.FamilyMembersResult
import com.lansalor.domain.usecases.family.FamilyWithMembers
import com.lansalor.domain.usecases.family.GetCurrentUserFamiliesAndLocationsUseCase
import com.lansalor.domain.usecases.family.GetFamilyMembersUseCase
import com.lansalor.domain.usecases.family.GetLastKnownLocationUseCase
import com.lansalor.domain.usecases.family.GetMemberStateUseCase
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.domain.usecases.family.ObserveFamilyMembersUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.domain.usecases.geofencing.GetGeofencesUseCase
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.CheckInUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.TopLevelNavEvent
import com.lansalor.safe.dashboard.carSafety.gallevo.ZenBroadcastReceiver
import com.lansalor.safe.dashboard.carSafety.gallevo.ZenObserverManager
import com.lansalor.safe.dashboard.familySafety.FamilySafetyState
import com.lansalor.safe.map.MarkerData
import com.lansalor.safe.map.MarkerDataUtil
import com.lansalor.safe.utils.extension.mapMemberColorIndexes
import com.lansalor.safe.utils.extension.mergeCurrentMemberLocation
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SharedViewModel(
    private val observeFamilyMembersUseCase: ObserveFamilyMembersUseCase =
        ObserveFamilyMembersUseCase(GetCurrentUserFamiliesAndLocationsUseCaseFactory.create()),
    private val getCurrentUserFamiliesAndLocationsUseCase: GetCurrentUserFamiliesAndLocationsUseCase,
    private val getGeofencesUseCase: GetGeofencesUseCase = GetGeofencesUseCase(GeofenceRepo.getInstance()),
    private val widgetDataActions: WidgetDataActions,
    private val geocodeProvider: GeocodeProvider = GeocodeProviderImpl(),
    private val userActions: UserActions =  UserRepo.getInstance(),
    private val getMemberStateUseCase: GetMemberStateUseCase = GetMemberStateUseCase(RemoteConfigRepository.getInstance()),

    ) : BaseViewModel(), ZenObserverManager.ZenObserver {
    /**
     * A plain flag with no observers; callers must poll it through the getter below.
     */
    private var isCreateEnterPinFragmentActive = false
    fun isCreateEnterPinFragmentActive(): Boolean {
        return isCreateEnterPinFragmentActive
    }

    fun setCreateEnterPinFragmentActive(createEnterPinFragmentActive: Boolean) {
        isCreateEnterPinFragmentActive = createEnterPinFragmentActive
    }

    private val _currentLocation = MutableLiveData<Pair<Double, Double>>()
    val currentLocation: LiveData<Pair<Double, Double>> = _currentLocation

    private val _alarmLocationState = MutableLiveData<AlarmLocationState>()
    val alarmLocationState: LiveData<AlarmLocationState> = _alarmLocationState

    private val _error = MutableLiveData<Pair<String, String>>()
    val error: LiveData<Pair<String, String>> = _error

    /**
     * Set only by checkSubscriptionPlanRequirement, and only when the user lookup returns a
     * non-null user.
     */
    private val _subscriptionPlanRequired = MutableLiveData<Boolean>()  //basic-direct support required
    val subscriptionPlanRequired:  LiveData<Boolean> = _subscriptionPlanRequired

    private val _geofences = MutableLiveData<List<GeofenceEntity>>()
    val geofences: LiveData<List<GeofenceEntity>> = _geofences

    private val _isBottomMenuVisible = MutableLiveData<Boolean>()
    val isBottomMenuVisible: LiveData<Boolean> = _isBottomMenuVisible

    /**
     * A SingleLiveEvent, so a successful check-in is meant to reach an observer once rather than
     * being replayed on every new observation.
     */
    private val _checkInSuccessful = SingleLiveEvent<Boolean>()
    val checkInSuccessful: LiveData<Boolean> = _checkInSuccessful

    private val _shouldAnimateBottomMenu = MutableLiveData<Boolean>()
    val shouldAnimateBottomMenu: LiveData<Boolean> = _shouldAnimateBottomMenu

    private val _isCrashDetectionSupported = MutableLiveData<Boolean>()
    val isCrashDetectionSupported: LiveData<Boolean> = _isCrashDetectionSupported

    private val _saveDispatchPhoneNumbers = MutableLiveData<DispatchServiceContactsEntity>()
    val saveDispatchPhoneNumbers: LiveData<DispatchServiceContactsEntity> = _saveDispatchPhoneNumbers

    /**
     * Starts at 0 until updateCurrentScreen is called; being a StateFlow, setting the same id
     * twice in a row does not emit again.
     */
    private val _currentScreen: MutableStateFlow<Int> = MutableStateFlow(0)
    val currentScreen = _currentScreen.asStateFlow()

    fun updateCurrentScreen(screenId: Int) {
        // MutableStateFlow.emit never suspends, so the launch only defers the write to
        // viewModelScope; no value is set after the scope is cleared.
        viewModelScope.launch {
            _currentScreen.emit(screenId)
        }
    }

    private val _alarmUiState = MutableStateFlow<AlarmUiState>(AlarmUiState.Empty)
    val alarmUiState: StateFlow<AlarmUiState> = _alarmUiState.asStateFlow()

    /**
     * Reads and then writes the value in two separate steps, so each update builds on whatever
     * state is current at that moment.
     */
    private fun newAlarmState(stateCopy: (AlarmUiState) -> AlarmUiState) {
        _alarmUiState.value = stateCopy(_alarmUiState.value)
    }

    /**
     * Both calls launch their own requests and do not wait for each other, so the plan flag and
     * the location state can arrive in either order.
     */
    fun initialChecks() {
        checkSubscriptionPlanRequirement()
        getUserLocation()
    }

    fun fetchUserDetail() {
        ArloLog.d(TAG,"fetchUserDetail")

        val getUserInfoUseCase = GetUserInfoUseCase(userActions)

        useCaseRunner(
            caller = this,
            scope = viewModelScope,
            requestParams = { fetchUserDetail(getUserInfoUseCase) },
            onSuccess = { entity ->
                entity?.run {
                    // Navigation is sent before the family refresh starts. Both happen only for a
                    // non-null user; a null result does nothing.
                    navEventBlocking(TopLevelNavEvent.NavigateToFamilySafety)
                    refreshFamilyMembersAndLocations()
                }
            },
            onError = { error ->
                ArloLog.d(TAG,"fetchUserDetail error ${error.localizedMessage}")
            }
        )
    }
    fun refreshFamilySafety() {
        ArloLog.d(TAG,"Invalidating subscription cache!")
        // The cache is emptied first, so the subscription check and family load that follow run
        // against a cleared subscription cache.
        ApiCacheProvider.getInstance().subscriptionCacheLoader.invalidateCache()

        checkSubscriptionPlanRequirement()
        refreshFamilyMembersAndLocations()
    }

    // check for basic-direct
    fun checkSubscriptionPlanRequirement() {

        ArloLog.d(TAG,"checkSubscriptionPlanRequirement")

        val getUserInfoUseCase = GetUserInfoUseCase(userActions)

        useCaseRunner(
            caller = this,
            scope = viewModelScope,
            requestParams = { checkSubscriptionPlanRequirement(getUserInfoUseCase) },
            onSuccess = { userEntity ->
                userEntity?.let {
                    // A user who supports direct dispatch gets false; any other user gets true,
                    // which marks that a subscription plan is required.
                    _subscriptionPlanRequired.value = !it.isDirectDispatchSupported()
                }

            },
            onError = { error ->
                ArloLog.d(TAG,"checkSubscriptionPlanRequirement error ${error.localizedMessage}")
            }
        )
    }

    companion object {
        /**
         * Passed to observeFamilyMembersUseCase as the polling interval for the family stream
         * built in loadFamilyWithLocations.
         */
        const val REFRESH_INTERVAL = 60_000L

        /**
         * Nine color resources, listed by index from 0 to 8.
         */
        val familyMembersListOfColors: List<Int> = listOf(
           R.color.member_icon_color_index_0,
           R.color.member_icon_color_index_1,
           R.color.member_icon_color_index_2,
           R.color.member_icon_color_index_3,
           R.color.member_icon_color_index_4,
           R.color.member_icon_color_index_5,
           R.color.member_icon_color_index_6,
           R.color.member_icon_color_index_7,
           R.color.member_icon_color_index_8,
        )
    }

    private val _familySafetyUiState = MutableStateFlow(FamilySafetyState())
    val familySafetyUiState: StateFlow<FamilySafetyState> = _familySafetyUiState.asStateFlow()

    /**
     * Public and mutable; it is the guard that refreshFamilyMembersAndLocations reads before
     * starting a one-time load.
     */
    var requestingMembersLocationUpdate = false

    private fun newFamilyUiState(stateCopy: (FamilySafetyState) -> FamilySafetyState) {
        _familySafetyUiState.value = stateCopy(_familySafetyUiState.value)
    }

    /**
     * Places are requested right away, but the result handlers in onEach run only while the caller
     * collects the returned flow. Each emitted result is turned into Unit, so the caller sees only
     * progress and reads the data from familySafetyUiState.
     */
    suspend fun loadFamilyWithLocations(): Flow<Unit> {
        getFamilyPlaces()
        ArloLog.d(TAG,"Loading Family data from API")

        val locations = observeFamilyMembersUseCase(REFRESH_INTERVAL)
        val locationsWithSideEffect = locations
            .onEach(::handleFamilyLocationsResult)
            .onCompletion {
                // onCompletion also runs when collection is cancelled or fails, so the in-flight
                // flag cannot stay set after the stream ends.
                requestingMembersLocationUpdate = false
            }
        return locationsWithSideEffect.map { }
    }

    fun refreshFamilyMembersAndLocations() {
        // Skips the one-time load while another load is in flight. The flag is set in onPreRun and
        // in the Loading branch of the observed stream. It is cleared on data, on error, or when
        // the observed stream completes.
        if (requestingMembersLocationUpdate) {
            return
        }
        ArloLog.d(TAG,"Loading Family data from API - one-time request")
        // Places are requested only when the family load itself is not skipped by the guard above.
        getFamilyPlaces()

        useCaseRunner(
            caller = this,
            scope = viewModelScope,
            requestParams = {
                getCurrentUserFamiliesAndLocationsUseCase()
            },
            onPreRun = {
                requestingMembersLocationUpdate = true
            },
            onSuccess = ::handleFamilyLocationsResultWithData,
            onError = ::handleFamilyLocationsError
        )
    }

    /**
     * Does nothing when the state has no current user. Otherwise only latitude and longitude
     * change, and forceUpdateMember then works out a new status for the moved user.
     */
    fun updateMemberLocation(location: Location) {
        val me = _familySafetyUiState.value.currentUser()
        me?.let {
            forceUpdateMember(it.copy(latitude = location.latitude, longitude = location.longitude))
        }
    }

    fun forceUpdateMember(member: MemberStatusWithLocation) {
        // Members are matched by userId, so an update for someone not in the loaded family is
        // dropped before any request is made.
        val inFamily = _familySafetyUiState.value.familyMembersWithStatus.any { it.userId == member.userId }
        if (!inFamily) return

        ArloLog.d(TAG,"forceUpdateMember tracking: ${member.trackingMode} admin: ${member.isAdmin}")
        useCaseRunner(
            caller = this,
            scope = viewModelScope,
            requestParams = {
                val memberStateParams = GetMemberStateUseCase.Params(
                    member.userId,
                    member.trackingMode,
                    member.lastLocationTime,
                    member.latitude,
                    member.longitude,
                    member.userSettings
                )
                getMemberStateUseCase(memberStateParams)
            },
            onSuccess = { state ->
                ArloLog.d(TAG,"forceUpdateMember updated member state is $state")
                val updatedMember = member.copy(status = state)
                newFamilyUiState {
                    // Only the entry with the same userId is replaced; the order of the other
                    // members and their data are kept.
                    val updatedMembers = _familySafetyUiState.value.familyMembersWithStatus.map {
                        if (it.userId == updatedMember.userId) updatedMember else it
                    }
                    it.copy(familyMembersWithStatus = updatedMembers)
                }
            },
            onError = {
                ArloLog.e(TAG, "", it)
            }
        )
    }

    /**
     * The shared handler for each item emitted by the polled stream. The one-time load skips the
     * Loading case and calls the data and error handlers directly.
     */
    fun handleFamilyLocationsResult(result: FamilyMembersResult) {
        ArloLog.d(TAG,"Family updates emitting")
        when (result) {
            is FamilyMembersResult.HasData -> handleFamilyLocationsResultWithData(result.results)
            is FamilyMembersResult.Error -> handleFamilyLocationsError(result.error)
            FamilyMembersResult.Loading -> {
                ArloLog.d(TAG,"Loading family data - in progress")
                // Setting the flag here makes refreshFamilyMembersAndLocations skip while a polled
                // load is in progress.
                requestingMembersLocationUpdate = true
            }
        }
    }

    fun handleFamilyLocationsError(error: Throwable) {
        ArloLog.d(TAG,"Loading family data - Error: $error")
        // An error is reported only when there is nothing to show; the in-flight flag is always
        // cleared. When members are already listed, the old data stays on screen and isLoaded is
        // still set.
        if (_familySafetyUiState.value.familyMembersWithStatus.isEmpty()) {
            handleError(error)
        }
        requestingMembersLocationUpdate = false
        // isLoaded is set even on failure, so the screen can leave its loading state with either
        // old data or none.
        newFamilyUiState { it.copy(isLoaded = true) }
    }

    fun handleFamilyLocationsResultWithData(familiesWithMembers: List<FamilyWithMembers>) {
        // Only the first family's members are logged, even when several families were returned.
        ArloLog.d(TAG,"handleFamilyLocationsResult ${familiesWithMembers.firstOrNull()?.members}")
        familiesWithMembers.forEach { familyWithMembers ->
            newFamilyUiState {
                ArloLog.d(TAG,"handling Family Locations Result")
                // The tracking mode and the merged own location come from the current user in the
                // state before this copy, not from the new member list.
                it.copy(currentUserTrackingMode = it.currentUser()?.trackingMode,
                    familyMembersWithStatus = familyWithMembers.members.mapMemberColorIndexes()
                        .mergeCurrentMemberLocation(it.currentUser()),
                    isLoaded = true)
            }
            requestingMembersLocationUpdate = false
        }

        // An empty result still counts as loaded: it clears the members and the tracking mode so
        // the screen can show its no-family case.
        if (familiesWithMembers.isEmpty()) {
            newFamilyUiState {
                ArloLog.d(TAG,"User has no families or members")
                it.copy(currentUserTrackingMode = null, familyMembersWithStatus = emptyList(), isLoaded = true)
            }
            requestingMembersLocationUpdate = false
        }

        // Families with an empty id are not filtered out of the state. They are only written to
        // the Crashlytics breadcrumb log and to the local log.
        val familyIdMissing = familiesWithMembers.filter { it.familyEntity.familyId.isEmpty() }
        familyIdMissing.forEach {
            FirebaseCrashlytics.getInstance().log("familyId is empty ${it.familyEntity.name}")
            ArloLog.d(TAG,"familyId is empty ${it.familyEntity.name}")
        }
    }

    fun getFamilyMember(memberId: String): MemberStatusWithLocation? {
        // A pending invitee has no user id yet: their phone number tells them apart.
        return familySafetyUiState.value.familyMembersWithStatus.find { it.userId.ifEmpty { it.phoneNumber } == memberId }
    }

    fun getOrFetchFamilyMember(memberId: String) {
        // The refresh only starts a load, and it may be skipped if one is already in flight. The
        // member becomes available later through familySafetyUiState, not from this call.
        if (getFamilyMember(memberId) == null) {
            refreshFamilyMembersAndLocations()
        }
    }

    fun getCurrentUserTrackingMode(): TrackingModeType {
        // With no tracking mode known yet, for example before the first load or after an empty
        // family result, LIVE is used.
        return familySafetyUiState.value.currentUserTrackingMode ?: TrackingModeType.LIVE
    }

    fun familyLocationsToMarkers(selectedMemberId: String): List<MarkerData.FamilyMemberMarkerData> {
        // Markers are built from the current state snapshot, so they do not update on their own
        // when the state changes later.
        return MarkerDataUtil.familyLocationsToMarkers(
            selectedMemberId,
            familySafetyUiState.value.familyMembersWithStatus
        )
    }

    private fun getFamilyPlaces() {
        // Places are requested only when the active user has a single family id; without one, the
        // places state is left unchanged.
        userActions.getActiveUser()?.singleFamilyId?.let { familyId ->
            useCaseRunner(
                caller = this,
                scope = viewModelScope,
                requestParams = {
                    val geofencesParams = GetGeofencesUseCase.Params(ArrayList(listOf(familyId)))
                    getGeofencesUseCase(geofencesParams)
                },
                onSuccess = { geofences ->
                    if (geofences.isNotEmpty()) {
                        // An empty geofence list is ignored, so places already shown stay in the
                        // state.
                        ArloLog.d(TAG,"Received Places from API")
                        newFamilyUiState { it.copy(familyPlaces = geofences) }
                    }
                },
                onError = { handleError(it) }
            )
        }
    }

    /**
     * A new use case over the AlarmRepo instance is built on each call; the result is exposed
     * through saveDispatchPhoneNumbers.
     */
    fun fetchAndSaveDispatchServiceContacts() {
        val getDispatchServiceContactsUseCase = GetDispatchServiceContactsUseCase(AlarmRepo.getInstance())

        useCaseRunner(
            caller = this,
            scope = viewModelScope,
            requestParams = { fetchAndSaveDispatchServiceContacts(getDispatchServiceContactsUseCase) },
            onSuccess = {
                ArloLog.d(TAG,"fetchAndSaveDispatchServiceContacts")
                _saveDispatchPhoneNumbers.value = it
            },
            onError = {
                ArloLog.d(TAG,"fetchAndSaveDispatchServiceContacts $it")
            }
        )
    }

    fun getUserLocation() {
        // The public form passes an empty callback, so callers learn the result only through
        // alarmLocationState and currentLocation.
        getUserLocation {}
    }

    private fun getUserLocation(callback: () -> Unit) {
        // The location arrives as a latitude and longitude pair and is checked against the US
        // before any alarm can be marked as available.
        val getCurrentLocationUseCase = GetCurrentLocationUseCase(AlarmRepo.getInstance())

        useCaseRunner(
            caller = this,
            scope = viewModelScope,
            requestParams = { getCurrentLocationUseCase() },
            onSuccess = { location ->
                val state = location?.let { (lat, lon) ->
                    if (geocodeProvider.isLocationInUS(
                            lat,
                            lon
                        )
                    ) AlarmLocationState.AVAILABLE else AlarmLocationState.OUTSIDE_US
                } ?: AlarmLocationState.UNKNOWN_LOCATION

                _alarmLocationState.value = state
                _currentLocation.value = location
                callback()
            },
            onError = { handleError(it) }
        )
    }

    /**
     * Only logs the error; nothing is shown to the user. The two-argument overload below is the
     * one that fills the error LiveData.
     */
    fun handleError(error: Throwable) {
        ArloLog.d(TAG,"Error ${error.localizedMessage}")
    }

    private fun handleError(errorTitle: String, error: Throwable) {
        // Only ArloAPIError values that have a non-null localized message reach the error
        // LiveData; every other error is dropped without a log.
        when (error) {
            is LocalizedDomainError.ArloAPIError -> {
                ArloLog.d(TAG,"Error ${error.localizedMessage}")
                error.localizedMessage?.let {
                    // The pair holds the title first and the message second, as the observers of
                    // error expect.
                    _error.value = Pair(errorTitle, it) //error title, error data
                }
            }
            else -> {
            }
        }
    }

    fun checkActiveAlarms() {
        ArloLog.i(TAG,"get active alarms")

        useCaseRunner(
            caller = this,
            scope = viewModelScope,
            requestParams = { provideGetActiveAlarmUseCase()() },
            onSuccess = { activeAlarmEntity ->
                activeAlarmEntity?.run {
                    // The qualified TAG is needed because inside run the receiver is the alarm
                    // entity, not this view model.
                    ArloLog.i(this@SharedViewModel.TAG,"Alarm exists, alarmId $alarmId")
                    // A non-null alarm gives ExistingAlarmState, a null one gives
                    // ActiveAlarmsEmptyState, and a failed request gives
                    // ActiveAlarmsErrorEmptyState.
                    newAlarmState(ExistingAlarmState(activeAlarmEntity))

                } ?: newAlarmState(ActiveAlarmsEmptyState)
            },
            onError = { error ->
                ArloLog.d(TAG,"get active alarm error $error")
                newAlarmState(ActiveAlarmsErrorEmptyState)
            }
        )
    }

    /**
     * The runner form of this view model's calls: [requestParams] is the action, [onPreRun] runs
     * before it and [onSuccess] gets its result.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <R> useCaseRunner(
        caller: Any?,
        scope: CoroutineScope,
        requestParams: suspend () -> R,
        onPreRun: suspend () -> Unit = {},
        onSuccess: suspend (R) -> Unit = {},
        onError: (BaseException) -> Unit = {}
    ): Job = caller.useCaseRunner(scope, requestParams, onPreRun, { onSuccess(it as R) }, onError)

    /**
     * A fresh use case graph is built on each call, from the shared repository instances and
     * userActions.
     */
    private fun provideGetActiveAlarmUseCase() =
        GetActiveAlarmUseCase(
            userActions,
            GetAlarmsUseCase(AlarmRepo.getInstance()),
            GetFamilyMembersUseCase(FamilyRepo.getInstance(), userActions),
            CamSdkApiComponentHolder.get().provideGetUserInfoInteractor()
        )

    private fun provideCreateEmergencyAlarmTriggeredByPersonUseCase(): CreateEmergencyAlarmTriggeredByPersonUseCase {
        val createAlarmUseCase =
            CreateAlarmUseCase(AlarmRepo.getInstance(), WriteWidgetDataUseCase(widgetDataActions))
        // This local shadows the constructor's geocodeProvider, so the emergency alarm use case
        // always gets its own new GeocodeProviderImpl.
        val geocodeProvider = GeocodeProviderImpl()
        val getCurrentLocationUseCase = GetCurrentLocationUseCase(AlarmRepo.getInstance())
        val lastLocationUseCase = GetLastKnownLocationUseCase(AlarmRepo.getInstance())

        return CreateEmergencyAlarmTriggeredByPersonUseCase(
            createAlarmUseCase = createAlarmUseCase,
            getLastKnownLocationUseCase = lastLocationUseCase,
            getCurrentLocationUseCase = getCurrentLocationUseCase,
            geocodeProvider = geocodeProvider,
            getActiveAlarmUseCase = provideGetActiveAlarmUseCase()
        )
    }


    fun createEmergencyAlarmTriggeredByPerson(
        serviceType: ServiceType,
        userId: String? = null,
        userState: FamilyMemberState? = null,
        alarmLocation: Location? = null,
        alarmTrigger: AlarmTrigger = AlarmTrigger.AppButton
    ) {
        // The use case is built once, before the runner starts, so the pre-run, request and result
        // steps all use the same instance.
        val createEmergencyAlarmUseCase = provideCreateEmergencyAlarmTriggeredByPersonUseCase()

        useCaseRunner(
            caller = this,
            scope = viewModelScope,
            requestParams = {
                createEmergencyAlarmUseCase(
                    CreateEmergencyAlarmTriggeredByPersonUseCase.Params(serviceType, userId, userState, alarmLocation)
                )
            },
            onPreRun = {
                newAlarmState(CreationInProgressState)
            },
            onSuccess = { result ->
                newAlarmState(AlarmResultState(result, alarmTrigger))
            },
            onError = { error ->
                val alarmCreationError = when (error) {
                    is LocalizedDomainError.ArloAPIError -> {
                        // Error codes 2013 and 2014 map to the alert_already_exist string resource
                        // with no message. Any other API error carries its own localized message
                        // instead, and non-API errors become a bare AlarmNotCreated.
                        when (error.kind.errorCode) {
                            "2014", "2013" -> AlarmCreationError.AlarmNotCreated(
                                CreateAlarmError(
                                    R.string.alert_already_exist,
                                    null
                                )
                            )
                            else -> AlarmCreationError.AlarmNotCreated(
                                CreateAlarmError(
                                    null,
                                    error.localizedMessage
                                )
                            )
                        }
                    }
                    else ->  AlarmCreationError.AlarmNotCreated()
                }
                alarmCreationError.alarmTrigger = alarmTrigger
                newAlarmState(AlarmNotCreatedState(alarmCreationError))
            }
        )
    }

    fun checkIn(checkInType: CheckInType? = null, address: String? = null) {
        ArloLog.d(TAG,"checkIn")
        val checkInUseCase = CheckInUseCase(userActions)
        // The title is read from the application context before the request starts, so the error
        // handler does not need a context later.
        val errorTitle = AppArchitecture.applicationContext
            .getString(R.string.error_title_family_checkin)

        // A null checkInType is sent as MANUAL. On failure, only an API error with a message
        // reaches the error LiveData, under this title.
        useCaseRunner(
            caller = this,
            scope = viewModelScope,
            requestParams = { checkInUseCase(CheckInUseCase.Params(checkInType ?: CheckInType.MANUAL, address = address)) },
            onSuccess = {
                _checkInSuccessful.value = true
                ArloLog.d(TAG,"successful checkIn")
            },
            onError = {
                ArloLog.d(TAG,"checkIn failed with error: $it")
                handleError(errorTitle, it)
            }
        )
    }

    fun markAlarmCancelled(name: String?) {
        // Replaces the alarm state whatever it holds now; the name is passed on to Finished
        // unchanged.
        newAlarmState { AlarmUiState.Finished(name) }
    }

    /**
     * Keeps at most the first member and blanks its userId, so getFamilyMember can then find that
     * entry only by its phone number. All places are removed.
     */
    fun clearPlacesAndFamilyMembersLocation() {
        newFamilyUiState {
            ArloLog.d(TAG,"clearPlacesAndFamilyMembersLocation")
            it.copy(
                familyMembersWithStatus = it.familyMembersWithStatus.take(1).map { member -> member.copy(userId = "") },
                familyPlaces = emptyList()
            )
        }
    }

    /**
     * Only the members and places are emptied. isLoaded and the tracking mode keep their values,
     * so the screen does not return to its loading state.
     */
    fun clearData() {
        newFamilyUiState {
            ArloLog.d(TAG,"Family Safety::clearData called")
            it.copy(
                familyMembersWithStatus = emptyList(),
                familyPlaces = emptyList())
        }
    }

    fun subscribeToAlarmEvents() {
        // While registered, onAlarmCreated is called through ZenBroadcastReceiver's observer set;
        // unsubscribeFromAlarmEvents removes this instance from that set.
        ZenBroadcastReceiver.zenObserver.addObserver(this)
    }

    fun unsubscribeFromAlarmEvents() {
        ZenBroadcastReceiver.zenObserver.removeObserver(this)
    }

    override fun onAlarmCreated() {
        // An alarm created elsewhere in the app moves navigation to the personal safety screen.
        navEvent(TopLevelNavEvent.NavigateToPersonalSafety)
    }


    fun setBottomMenuVisibility(visible: Boolean) {
        _isBottomMenuVisible.value = visible
    }

    /**
     * True asks the bottom menu to fade in. Visibility itself is kept separately in
     * isBottomMenuVisible.
     */
    fun setBottomMenuAnimate(fadeIn: Boolean) {
        _shouldAnimateBottomMenu.value = fadeIn
    }


    private val _topLevelUiState = MutableStateFlow(TopLevelUiState())
    val topLevelUiState: StateFlow<TopLevelUiState> = _topLevelUiState.asStateFlow()

    /**
     * Public, unlike the other state updaters, so screens can change the top-level state directly.
     * It uses the same read-then-write copy pattern.
     */
    fun newTopLevelState(stateCopy: (TopLevelUiState) -> TopLevelUiState) {
        _topLevelUiState.value = stateCopy(_topLevelUiState.value)
    }
}
