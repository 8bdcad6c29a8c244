/*
 * Holds the main screen's state and starts its background work. On creation it loads the device
 * location, reads the widget feature flag, fetches app update status and subscribes to two
 * silent-notification streams, forwarding each event to ManagedViewDisplayCoordinator. Each public
 * action builds its use cases from repositories at call time and runs them with useCaseRunner in
 * viewModelScope. Results go into LiveData fields for the UI to observe. Failures pass through
 * handleError, which publishes a title and message pair only for
 * LocalizedDomainError.ArloAPIError.
 */
package com.lansalor.safe

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.LocationRepo
import com.lansalor.data.repositories.RemoteConfigRepository
import com.lansalor.data.repositories.UserRepo
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.analytics.SendUserPropertiesAnalyticsUseCase
import com.lansalor.domain.usecases.family.AcceptInviteUseCase
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.GetCurrentUserWithFamilyUseCase
import com.lansalor.domain.usecases.family.GetFamilyMembersUseCase
import com.lansalor.domain.usecases.family.GetUserInvitesUseCase
import com.lansalor.domain.usecases.family.RejectInviteUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.location.HasSignificantLocationChangeUseCase
import com.lansalor.domain.usecases.location.PerformCheckInUpdateForCurrentUserUseCase
import com.lansalor.domain.usecases.notifications.NotificationHandlerActions
import com.lansalor.domain.usecases.notifications.SilentNotificationHandlerActions
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.usecases.remoteconfig.GetAppStatusUseCase
import com.lansalor.domain.usecases.remoteconfig.models.AppUpdateData
import com.lansalor.domain.usecases.user.GetAppSettingsUseCase
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.checkin.CheckInUseCase
import com.lansalor.domain.usecases.user.checkin.GetUserLocationsUseCase
import com.lansalor.domain.usecases.user.subscription.GetSubscriptionPlanUseCase
import com.lansalor.domain.usecases.widgets.IsFeatureWidgetEnableUseCase
import com.lansalor.domain.usecases.widgets.WidgetData
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.utils.SwrveAnalyticsHelper
import com.lansalor.safe.widgets.WidgetManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * If no argument is given, the user and family repositories come from their getInstance() calls.
 * The widget manager, both notification handlers, the widget data repository and the shared view
 * model must always be supplied by the caller.
 */
class MainViewModel(
    private val sharedViewModel: SharedViewModel,
    private val widgetManager: WidgetManager,
    private val notificationHandlerActions: NotificationHandlerActions,
    val userRepo: UserActions = UserRepo.getInstance(),
    private val familyRepo: FamilyActions = FamilyRepo.getInstance(),
    private val widgetDataRepository: WidgetDataRepository,
    private val geocodeProvider: GeocodeProvider = GeocodeProviderImpl(),
    private val silentNotificationHandlerActions: SilentNotificationHandlerActions,
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()
) : BaseViewModel() {

    /**
     * Receives the completed flag from acceptInvite. A false result is published too, so observers
     * should check the value and not only the fact that it changed.
     */
    private val _accepted = MutableLiveData<Boolean>()
    val accepted: LiveData<Boolean> get() = _accepted

    /**
     * Holds a (title, message) pair. Only handleError writes it, so it only ever carries messages
     * from ArloAPIError failures.
     */
    private val _error = MutableLiveData<Pair<String, String>>()
    val error: LiveData<Pair<String, String>> get() = _error

    /**
     * getZenErrorsOrWarnings only sets this to true and no code here clears it, so once set it
     * stays true while the view model lives.
     */
    private val _hasZenWarningsOrErrors = MutableLiveData<Boolean>()
    val hasZenWarningsOrErrors: LiveData<Boolean> = _hasZenWarningsOrErrors

    /**
     * Holds a (latitude, longitude) pair. getUserLocation and
     * performInitialLocationCheckInForCurrentUser set it directly, while getCurrentLocation uses
     * postValue.
     */
    private val _currentLocation = MutableLiveData<Pair<Double, Double>>()
    val currentLocation: LiveData<Pair<Double, Double>> get() = _currentLocation

    private val _appUpdateData = MutableLiveData<List<AppUpdateData>>()
    val appUpdateData : LiveData<List<AppUpdateData>> get() = _appUpdateData

    /**
     * acceptInvite and rejectInvite remove inviters from this public list. Removing a name that is
     * not in the list changes nothing.
     */
    var invitees: ArrayList<String> = arrayListOf()

    /**
     * Every step here starts work in viewModelScope, so all of it is cancelled when the view model
     * is cleared.
     */
    init {
        getUserLocation()
        checkIsWidgetEnable()
        observeCheckInRequests()
        observeMemberCheckedInResponse()
        checkForceUpdate()
    }

    private fun checkIsWidgetEnable() {
        viewModelScope.launch {
            val isFeatureWidgetEnableUseCase = IsFeatureWidgetEnableUseCase(
                RemoteConfigRepository.getInstance()
            )
            // The widget stays enabled when the feature flag cannot be read
            val isWidgetEnable = try {
                // Any Throwable from reading the flag makes the result true. A read that returns
                // false disables the widget, while a failed read leaves it enabled.
                isFeatureWidgetEnableUseCase.async(Unit).await()
            } catch (e: Throwable) {
                true
            }
            widgetManager.setWidgetState(isWidgetEnable)
        }
    }

    private fun observeCheckInRequests() {
        // Each check-in request is wrapped in CheckInRequestedData and sent as a ShowUiEvent.
        // Collection continues until viewModelScope is cancelled.
        silentNotificationHandlerActions
            .observeCheckInRequests()
            .onEach {
                ManagedViewDisplayCoordinator
                    .send(managedEvent = ManagedEvent.ShowUiEvent(ViewTypeData.CheckInRequestedData(it)))
            }.launchIn(scope = viewModelScope)
    }

    private fun observeMemberCheckedInResponse() {
        // filterNotNull drops null emissions, so CheckInReceivedData is only built from real
        // responses.
        silentNotificationHandlerActions
            .observeMemberCheckedInResponse()
            .filterNotNull()
            .onEach {
                ManagedViewDisplayCoordinator
                    .send(managedEvent = ManagedEvent.ShowUiEvent(ViewTypeData.CheckInReceivedData(it)))
            }.launchIn(scope = viewModelScope)
    }

    /**
     * The inviter is removed from invitees before the use case runs, so a failed accept does not
     * add it back to the list.
     */
    fun acceptInvite(inviter: String, familyId: String? = null, phoneNumber: String? = null) {
        invitees.remove(inviter)
        val acceptInvite = provideAcceptInviteUseCase()
        // The error title is resolved before the call starts, so onError only has to pass it on to
        // handleError.
        val errorTitle = AppArchitecture.applicationContext.getString(R.string.error_title_family_invite)
        useCaseRunner(
            viewModelScope,
            block = { acceptInvite(AcceptInviteUseCase.Params(inviter, familyId, phoneNumber)) },
            onSuccess = { completed ->
                _accepted.value = completed
            },
            onError = { error -> handleError(errorTitle, error) }
        )
    }

    /**
     * A new use case graph is built on every call from familyRepo and userRepo.
     */
    private fun provideAcceptInviteUseCase(): AcceptInviteUseCase {
        return AcceptInviteUseCase(
            familyActions = familyRepo,
            userActions = userRepo,
            getUserInvitesUseCase = GetUserInvitesUseCase(familyActions = familyRepo),
            checkInUseCase = CheckInUseCase(userRepo)
        )
    }

    /**
     * Runs from init. Its error title is a fixed literal rather than a string resource, and
     * handleError still publishes only ArloAPIError messages.
     */
    private fun getUserLocation() {
        val getCurrentLocation = GetCurrentLocationUseCase(AlarmRepo.getInstance())
        useCaseRunner(
            viewModelScope,
            block = { getCurrentLocation.invoke() },
            onSuccess = { location -> _currentLocation.value = location },
            onError = { handleError("Main Activity get location error", it) }
        )
    }

    /**
     * A successful reject only writes a log line and updates no LiveData, so the UI gets feedback
     * only when an ArloAPIError is published to error.
     */
    fun rejectInvite(inviter: String, familyId: String? = null, phoneNumber: String? = null) {
        invitees.remove(inviter)
        val rejectInvite = provideRejectInviteUseCase()
        val errorTitle = AppArchitecture.applicationContext.getString(R.string.error_title_family_invite)
        useCaseRunner(
            viewModelScope,
            block = {
                rejectInvite(
                    RejectInviteUseCase.Params(inviter, familyId, phoneNumber)
                )
            },
            onSuccess = { completed ->
                if (completed) ArloLog.d(TAG, "Family invite rejected")
            },
            onError = { error -> handleError(errorTitle, error) }
        )
    }

    private fun provideRejectInviteUseCase(): RejectInviteUseCase {
        return RejectInviteUseCase(
            familyActions = familyRepo,
            userActions = userRepo,
            getUserInvitesUseCase = GetUserInvitesUseCase(familyActions = familyRepo)
        )
    }

    /**
     * Does nothing when there is no active user. Only the first invite is used, and the inviter's
     * name is joined with a space, for example "Ann" and "Lee" give "Ann Lee". When there are no
     * invites the callback is never called, and errors are only logged.
     */
    fun getFamilyInvite(onInviteRetrieved: (String, String, String?) -> Unit) {
        ArloLog.d(TAG, "Get Family Invite")
        val activeUser = userRepo.getActiveUser()
        if (activeUser != null) {
            val userId = activeUser.userId
            val phoneNumber = activeUser.phoneNumber
            val useCase = GetUserInvitesUseCase(FamilyRepo.getInstance())
            useCaseRunner(
                viewModelScope,
                block = { useCase(userId) },
                onSuccess = { result ->
                    val details = result.firstOrNull()
                    details?.let { onInviteRetrieved(details.familyId, "${details.inviterFirstName} ${details.inviterLastName}", phoneNumber) }
                },
                onError = { error ->
                    ArloLog.d(TAG, "get family Invite error " + error)
                }
            )
        }
    }

    /**
     * A null appInfo, or both flags false or null, leaves the LiveData unchanged. The "== true"
     * comparisons treat a null flag as false.
     */
    fun getZenErrorsOrWarnings() {
        val appSettings = GetAppSettingsUseCase(userRepo)
        useCaseRunner(
            viewModelScope,
            block = { appSettings() },
            onSuccess = { appInfo ->
                if (appInfo != null) {
                    if (appInfo.hasZenErrors == true || appInfo.hasZenWarnings == true) {
                        _hasZenWarningsOrErrors.value = true
                    }
                }
            },
            onError = { error ->
                ArloLog.d(TAG, "App Settings Error " + error.localizedMessage)
            }
        )
    }

    fun isUserInUS(latitude: Double, longitude: Double): Boolean {
        return geocodeProvider.isLocationInUS(latitude, longitude)
    }

    /**
     * Returns the first address line, or null when the geocoder returns no address.
     */
    fun getAddressFromLocation(latitude: Double, longitude: Double): String? {
        return geocodeProvider.getAddressFromLocation(latitude, longitude)?.getAddressLine(0)
    }

    /**
     * A successful check-in always refreshes family safety through the shared view model, even
     * when no location comes back. In that case currentLocation keeps its previous value.
     */
    fun performInitialLocationCheckInForCurrentUser() {
        val updateMyLocationForCurrentUser = providePerformCheckInUpdateForCurrentUserUseCase()
        val errorTitle = AppArchitecture.applicationContext.getString(R.string.error_title_family_checkin)
        useCaseRunner(
            viewModelScope,
            block = { updateMyLocationForCurrentUser() },
            onSuccess = { location ->
                if (location != null) {
                    // The returned location is destructured into its first two components and
                    // stored in latitude, longitude order.
                    val (latitude, longitude) = location
                    _currentLocation.value = latitude to longitude
                }
                sharedViewModel.refreshFamilySafety()
            },
            onError = { error -> handleError(errorTitle, error) }
        )
    }

    private fun providePerformCheckInUpdateForCurrentUserUseCase(): PerformCheckInUpdateForCurrentUserUseCase {
        // This graph uses UserRepo.getInstance() and LocationRepo.getInstance() directly, not the
        // userRepo and familyRepo passed to the constructor.
        return PerformCheckInUpdateForCurrentUserUseCase(
            getCurrentLocationUseCase = GetCurrentLocationUseCase(AlarmRepo.getInstance()),
            getCurrentUserWithFamilyUseCase = GetCurrentUserWithFamilyUseCase(
                userActions = UserRepo.getInstance(),
                getUserInfoUseCase = GetUserInfoUseCase(
                    UserRepo.getInstance()
                )
            ),
            getUserLocationsUseCase = GetUserLocationsUseCase(UserRepo.getInstance()),
            hasSignificantLocationChangeUseCase = HasSignificantLocationChangeUseCase(
                LocationRepo.getInstance()
            ),
            checkInUseCase = CheckInUseCase(UserRepo.getInstance())
        )
    }

    /**
     * Any error that is not an ArloAPIError is dropped, and so is null. An ArloAPIError with a
     * null localizedMessage is also dropped without publishing anything.
     */
    private fun handleError(errorTitle: String, error: Throwable?) {
        if (error is LocalizedDomainError.ArloAPIError) {
            ArloLog.d(TAG, "Error " + error.localizedMessage)
            error.localizedMessage?.let { errorMessage ->
                _error.value = Pair(errorTitle, errorMessage)
            }
        }
    }

    fun sendUserPropertiesInAnalytics() {
        val sendUserPropertiesAnalyticsUseCase = SendUserPropertiesAnalyticsUseCase(
            userActions = UserRepo.getInstance(),
            getFamilyMembersUseCase = GetFamilyMembersUseCase(FamilyRepo.getInstance(), UserRepo.getInstance()),
            getSubscriptionPlanUseCase = GetSubscriptionPlanUseCase(UserRepo.getInstance()),
            swrveAnalytics = SwrveAnalyticsHelper
        )
        // This uses the action form of useCaseRunner with no success callback. Failures write a
        // fixed log line and leave out the error details.
        useCaseRunner(
            viewModelScope,
            action = { sendUserPropertiesAnalyticsUseCase() },
            onError = { error ->
                ArloLog.d(TAG, "Error while sending user properties in analytics")
            }
        )
    }

    /**
     * The callback gets the location on success and null on failure. A successful call that finds
     * no location also passes null, so callers cannot tell the two cases apart.
     */
    fun getCurrentLocation(action: ((Pair<Double, Double>?) -> Unit)? = null) {
        val getCurrentLocation = GetCurrentLocationUseCase(alarmActions = AlarmRepo.getInstance())
        val errorTitle = AppArchitecture.applicationContext.getString(R.string.error_title_family_checkin)
        // postValue makes the currentLocation update asynchronous, while the callback runs right
        // away. Code inside the callback may therefore still read the old LiveData value.
        useCaseRunner(
            viewModelScope,
            block = { getCurrentLocation.invoke() },
            onSuccess = { location ->
                location?.let { _currentLocation.postValue(it) }
                action?.invoke(location)
            },
            onError = { error -> handleError(errorTitle, error)
            action?.invoke(null)} // send a null location when an error occurs
        )
    }

    /**
     * Logs a message and sends it to the exception reporter.
     */
    fun logMessage(message: String) {
        // Logs the message locally first, then forwards it to the exception reporter, which is
        // FirebaseExceptionReporter unless the constructor is given another one.
        ArloLog.d(TAG, message)
        exceptionReporter.logMessage(message)
    }

    /**
     * Call this when the user's location services become disabled.
     */
    fun gpsDisabled() {
        // Does no more than record the event through logMessage.
        logMessage("Location services disabled")
    }

    /**
     * Call this when the user's location is outside the supported service area.
     */
    fun outsideServiceArea() {
        // Hands the work to the notification handler without touching any state in this view
        // model.
        notificationHandlerActions.setOutsideServiceAreaNotification()
    }

    fun updateWidgetData(widgetData: WidgetData) {
        val writeWidgetDataUseCase = WriteWidgetDataUseCase(widgetDataRepository)
        // No onError is given, so a failed widget data write has no handling in this class.
        useCaseRunner(
            viewModelScope,
            action = { writeWidgetDataUseCase(widgetData) }
        )
    }

    private fun checkForceUpdate() {
        // Errors are ignored, so after a failure appUpdateData keeps whatever it held before,
        // which is nothing if this is the first fetch.
        val getAppStatusUseCase = GetAppStatusUseCase(RemoteConfigRepository.getInstance())
            useCaseRunner(
                viewModelScope,
                block = { getAppStatusUseCase() },
                onSuccess = { result ->
                    _appUpdateData.value = result
                },
                onError = { _ -> }
            )
    }

    fun getActiveUserId(): String? {
        // Returns null when there is no active user.
        return userRepo.getActiveUser()?.userId
    }
}
