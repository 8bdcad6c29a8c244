/*
 * Drives the personal safety dashboard. It loads the user's BLE devices, follows the connection
 * state of the first one into a StateFlow of UI state, and can delete that device. It also reads
 * the subscription plan to queue trial countdown, trial-start and safety-contacts popups through
 * ManagedViewDisplayCoordinator. Every UI change goes through newState, which publishes a changed
 * copy of the current state. One collector job turns the shared connection-state stream into UI
 * state; a new observation, a successful removal or onCleared cancels it. Subscription work is
 * chained: the plan lookup feeds processSubscription, which asks for the features only when the
 * plan has not expired.
 */
package com.lansalor.safe.dashboard.personalSafety

import androidx.lifecycle.viewModelScope
import com.lansalor.ble.data.BleDeviceAPIRepo
import com.lansalor.ble.data.BleStateRepo
import com.lansalor.ble.domain.entities.BLEDeviceState
import com.lansalor.ble.domain.entities.BleDeviceEntity
import com.lansalor.ble.domain.repositories.BleConnectionActions
import com.lansalor.ble.domain.usecases.DeleteDeviceUseCase
import com.lansalor.ble.domain.usecases.GetAllDevicesUseCase
import com.lansalor.ble.service.BluetoothService
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.usecases.analytics.SendWidgetAnalyticsUseCase
import com.lansalor.domain.usecases.preferences.BleDevicePreferenceActions
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.subscription.GetSubscriptionFeaturesUseCase
import com.lansalor.domain.usecases.user.subscription.GetSubscriptionPlanUseCase
import com.lansalor.domain.usecases.user.subscription.SubscriptionFeaturesEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionPlanEntity
import com.lansalor.domain.usecases.user.subscription.getDaysRemainingInSubscription
import com.lansalor.domain.usecases.widgets.WidgetData
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.bluetooth.BLEDeviceUIState
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.firebase.FirebaseHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The default subscription use cases are built from the userActions argument declared before them,
 * so a replacement userActions passed in also backs both use cases.
 */
class PersonalSafetyViewModel(
    val widgetDataActions: WidgetDataActions,
    private val userActions : UserActions = UserRepo.getInstance(),
    private val getAllDevicesUseCase: GetAllDevicesUseCase = GetAllDevicesUseCase(BleDeviceAPIRepo.getInstance()),
    private val bleConnectionActions:  BleConnectionActions = BleStateRepo.getInstance(),
    internal val bleDevicePreferenceActions: BleDevicePreferenceActions = PreferencesRepo.getInstance(),
    private val getSubscriptionFeaturesUseCase: GetSubscriptionFeaturesUseCase = GetSubscriptionFeaturesUseCase(userActions),
    private val getSubscriptionPlanUseCase: GetSubscriptionPlanUseCase = GetSubscriptionPlanUseCase(userActions),
    private val preferencesActions: PreferencesActions = PreferencesRepo.getInstance()

    ) : BaseViewModel() {

    /**
     * Holds the collector started by observeDeviceState, or null before the first observation; it
     * is cancelled before being replaced so that only one collector writes device state at a time.
     */
    private var deviceStateJob: Job? = null

    /**
     * Id of the device last handed to observeDeviceState; while it is empty, removeBLEDevice does
     * nothing, and a successful delete clears it back to empty.
     */
    internal var deviceSn = ""

    private val _uiState = MutableStateFlow(PersonalSafetyUiState())
    val safetyUiState: StateFlow<PersonalSafetyUiState> = _uiState.asStateFlow()

    /**
     * The lambda receives the current state and returns the replacement, e.g. copy(bleDevice =
     * null) changes that field and keeps every other field of the current value.
     */
    internal fun newState(stateCopy: PersonalSafetyUiState.() -> PersonalSafetyUiState) {
        val copy = _uiState.value.stateCopy()
        _uiState.value = copy
    }

    /**
     * Only an active user for whom isDirectDispatchSupported is true gets a plan lookup; with no
     * active user, or without that support, nothing runs, so no popups or feature lookup follow,
     * and a failed lookup is only logged.
     */
    fun getSubscriptionPlanDetails() {
        ArloLog.d(
            this.getTAG(),
            "Get subscription plan details"
        )

        // Inside apply the user is the receiver, which is why the calls below qualify
        // this@PersonalSafetyViewModel.
        userActions.getActiveUser()?.apply {
            if (this.isDirectDispatchSupported()) {

                this@PersonalSafetyViewModel.useCaseRunner(
                    scope = viewModelScope,
                    block = {
                        getSubscriptionPlanUseCase()
                    },
                    onSuccess = { result: SubscriptionPlanEntity? ->
                        ArloLog.d(
                            this@PersonalSafetyViewModel.getTAG(),
                            "Process subscription"
                        )
                        processSubscription(result)
                    },
                    onError = { error: BaseException ->
                        ArloLog.w(
                            this@PersonalSafetyViewModel.getTAG(),
                            "Could not get subscription details ${error.localizedMessage}"
                        )
                    }
                )
            }
        }
    }

    /**
     * Only the first device returned is observed; an empty list gives a null device, which resets
     * the UI to ADD_DEVICE with no device.
     */
    fun getBleDevices() {
        useCaseRunner(
            scope = viewModelScope,
            block = {
                getAllDevicesUseCase()
            },
            onSuccess = { result: List<BleDeviceEntity> ->
                ArloLog.d(
                    this@PersonalSafetyViewModel.getTAG(),
                    "getBleDevices: Found ${result.size} BLE devices"
                )
                observeDeviceState(result.firstOrNull())
            },
            onError = { error: BaseException ->
                ArloLog.w(
                    this@PersonalSafetyViewModel.getTAG(),
                    "Could not get ble devices: ${error.localizedMessage}"
                )
                // If the request fails, still observe the BLE state of the device already held in the UI state
                observeDeviceState(_uiState.value.bleDevice)
            },
        )
    }

    /**
     * Maps each connection state into UI state for the given device, or shows ADD_DEVICE when
     * there is none.
     */
    private fun observeDeviceState(device: BleDeviceEntity?) {
        // Cancelling first stops the previous device's collector, which would otherwise keep
        // writing its own device into the state alongside the new one.
        deviceStateJob?.cancel()

        if (device == null) {
            newState { copy(bleDevice = null, bleDeviceConnectionState = BLEDeviceUIState.ADD_DEVICE) }
            return
        }

        // Recorded so that removeBLEDevice deletes the device now being shown.
        deviceSn = device.deviceId

        deviceStateJob = this@PersonalSafetyViewModel.viewModelScope.launch {
            // The state stream comes from the connection repository and carries no device id;
            // every emission is applied to the device captured by this call.
            bleConnectionActions.stateChanges.collect { state ->
                when(state) {
                    BLEDeviceState.ADD_DEVICE -> {
                        // When Bluetooth is ready the UI shows a search in progress; otherwise it
                        // asks the user to add the device.
                        if (BluetoothService.isReady()) {
                            newState {
                                copy(
                                    bleDevice = device,
                                    bleDeviceConnectionState = BLEDeviceUIState.LOOKING_FOR_DEVICE
                                )
                            }
                        } else {
                            newState { copy(bleDevice = device, bleDeviceConnectionState = BLEDeviceUIState.ADD_DEVICE) }
                        }
                    }

                    BLEDeviceState.DEVICE_CONNECTED -> {
                        // A connected device is shown as connected only when its id equals the
                        // saved bleDeviceSn; e.g. device "A" with saved serial "B" is shown as
                        // REMOVE_DEVICE.
                        if (device.deviceId !=  bleDevicePreferenceActions.bleDeviceSn) {
                            newState {
                                copy(
                                    bleDevice = device,
                                    bleDeviceConnectionState = BLEDeviceUIState.REMOVE_DEVICE
                                )
                            }
                        } else {
                            newState {
                                copy(
                                    bleDevice = device,
                                    bleDeviceConnectionState = BLEDeviceUIState.DEVICE_CONNECTED
                                )
                            }
                        }
                    }

                    BLEDeviceState.DEVICE_DISCONNECTED -> {
                        // The same id check as for the connected case, so a mismatched device
                        // shows REMOVE_DEVICE whether it is connected or not.
                        if (device.deviceId !=  bleDevicePreferenceActions.bleDeviceSn) {
                            newState {
                                copy(
                                    bleDevice = device,
                                    bleDeviceConnectionState = BLEDeviceUIState.REMOVE_DEVICE
                                )
                            }
                        } else {
                            newState {
                                copy(
                                    bleDevice = device,
                                    bleDeviceConnectionState = BLEDeviceUIState.DEVICE_DISCONNECTED
                                )
                            }
                        }
                    }

                    BLEDeviceState.UPDATE_REQUIRED -> {
                        // An update requirement is shown without checking the saved serial.
                        newState { copy(bleDevice = device, bleDeviceConnectionState = BLEDeviceUIState.UPDATE_REQUIRED) }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Does nothing when no device has been observed, since deviceSn is then empty.
     */
    fun removeBLEDevice() {
        if (deviceSn.isNotEmpty()) {
            val deleteDeviceUseCase = DeleteDeviceUseCase(BleDeviceAPIRepo.getInstance())
            useCaseRunner(
                scope = viewModelScope,
                block = {
                    deleteDeviceUseCase(deviceSn)
                },
                onSuccess = { result: Boolean ->
                    if (result) {
                        // A false result leaves the device, the collector and the UI state as they
                        // were.
                        ArloLog.d(
                            this@PersonalSafetyViewModel.getTAG(),
                            "Remove ble device successful"
                        )
                        // Stopping the collector before resetting the state keeps a late emission
                        // from putting the deleted device back on screen.
                        deviceStateJob?.cancel()
                        deviceSn = ""
                        newState { copy(bleDevice = null, bleDeviceConnectionState = BLEDeviceUIState.ADD_DEVICE) }
                    }
                },
                onError = { error: BaseException ->
                    ArloLog.d(
                        this@PersonalSafetyViewModel.getTAG(),
                        "Delete device error : ${error.localizedMessage}"
                    )
                },
            )
        }
    }

    /**
     * Acts only when the chosen add-on or paid plan expires after the current time; an expired or
     * null plan sends no popups and skips the feature lookup.
     */
    private fun processSubscription(subscriptionPlanEntity: SubscriptionPlanEntity?) {
        subscriptionPlanEntity?.subscriptionAddonWithFurthestExpirationDateOrPaidPlan?.apply {
            if (this.expiryDate > System.currentTimeMillis()) {
                // A different add-on id than the one stored means a new plan, so every shown flag
                // is cleared and each countdown popup can appear again.
                if (this.addonId != preferencesActions.furthestAddOnId) {
                    preferencesActions.furthestAddOnId = this.addonId
                    preferencesActions.planExpiredShownThisSession = false
                    preferencesActions.oneDayLeftShown = false
                    preferencesActions.threeDayLeftShown = false
                    preferencesActions.sevenDayLeftShown = false
                }

                if (this.isTrialPlan) {
                    preferencesActions.sevenDayLeftShown = false

                    val daysRemaining = this.getDaysRemainingInSubscription()

                    // Days remaining fall into buckets with their own shown flag: 1, 2 to 3, and 4
                    // to 7; e.g. 3 days sets threeDayLeftShown and sends a popup carrying 3, while
                    // 0 or more than 7 sends nothing.
                    if (daysRemaining == 1) {
                        if (!preferencesActions.oneDayLeftShown) {
                            preferencesActions.oneDayLeftShown = true
                            ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(
                                ViewTypeData.TrialDaysRemainingData(daysRemaining)
                            ))
                        }
                    } else if (daysRemaining in 2..3) {
                        if (!preferencesActions.threeDayLeftShown) {
                            preferencesActions.threeDayLeftShown = true
                            ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(
                                ViewTypeData.TrialDaysRemainingData(daysRemaining)
                            ))
                        }
                    } else if (daysRemaining in 4..7) {
                        if (!preferencesActions.sevenDayLeftShown) {
                            preferencesActions.sevenDayLeftShown = true
                            ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(
                                ViewTypeData.TrialDaysRemainingData(daysRemaining)
                            ))
                        }
                    }
                }
                // Runs for every unexpired plan, trial or paid, after any countdown popup has been
                // queued.
                getSubscriptionFeatures()
            }
        }
    }

    /**
     * A pending trial-start engagement wins over the safety hint; the hint is sent at most once
     * while shownSafetyHint stays true, and a null result sends nothing.
     */
    fun getSubscriptionFeatures() {
        ArloLog.d(
            this.getTAG(),
            "Get subscription plan features"
        )

        useCaseRunner(
            scope = viewModelScope,
            block = {
                getSubscriptionFeaturesUseCase()
            },
            onSuccess = { result: SubscriptionFeaturesEntity? ->
                result?.also {
                    // This popup has no local shown flag; whether it repeats depends only on what
                    // the feature lookup reports.
                    if (it.engagementsPending.safeTrialPlanStartPopup) {
                        ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(
                            ViewTypeData.TrialStartedData())
                        )
                    } else {
                        if (!preferencesActions.shownSafetyHint) {
                            preferencesActions.shownSafetyHint = true
                            ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(
                                ViewTypeData.SafetyContactsHintData
                            ))
                        }
                    }
                }
            },
            onError = { error: BaseException ->
                ArloLog.w(
                    this@PersonalSafetyViewModel.getTAG(),
                    "Could not get subscription features ${error.localizedMessage}"
                )

                // Show the safety hint even when the features could not be read
                if (!preferencesActions.shownSafetyHint) {
                    // The flag is set before sending, the same order as on the success path.
                    preferencesActions.shownSafetyHint = true
                    ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(
                        ViewTypeData.SafetyContactsHintData
                    ))
                }
            }
        )
    }

    /**
     * Builds its use case inside the action from fresh singletons, independent of the constructor
     * arguments, and passes no success or error handlers.
     */
    fun sendWidgetAnalytics() {

        val scope = viewModelScope
        useCaseRunner(

                     scope,
                     action = {
                         val sendWidgetAnalyticsUseCase = SendWidgetAnalyticsUseCase(GetSubscriptionPlanUseCase(UserRepo.getInstance()), FirebaseHelper)
                         sendWidgetAnalyticsUseCase.invoke()
                 })

    }

    /**
     * Stops updates only; the last UI state and deviceSn stay as they were until getBleDevices
     * starts a new observation.
     */
    fun stopObservingBleDevice() {
        deviceStateJob?.cancel()
    }

    fun updateWidgetData(widgetData: WidgetData) {
            // A new write use case is made on each call around the widgetDataActions given to the
            // constructor.
            val writeWidgetDataUseCase = WriteWidgetDataUseCase(widgetDataActions)

            useCaseRunner(
                scope = viewModelScope,
                action = {
                    writeWidgetDataUseCase.invoke(widgetData)
                }
            )
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the collector explicitly when the view model is cleared, alongside the
        // cancellation of viewModelScope.
        stopObservingBleDevice()
    }
}
