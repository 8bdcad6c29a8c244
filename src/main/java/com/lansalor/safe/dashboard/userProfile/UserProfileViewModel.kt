/*
 * Backs a user profile screen by exposing LiveData for the active user, their subscription plan
 * and the state of their first registered BLE device. getUserInfo reads the cached user or
 * refetches it. It then fetches the subscription plan and passes it to processSubscriptionPlan,
 * which sets the plan name and flags and, through displaySubscriptionPlanType, a list of feature
 * icon ids that the view can label with planMapImages. getBleDevices loads the device list, and
 * for the first device it starts a coroutine that turns connection state changes into UI states
 * and records the device serial. removeBLEDevice deletes that recorded serial, so it does nothing
 * until getBleDevices has found a device.
 */
package com.lansalor.safe.dashboard.userProfile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.subscription.GetSubscriptionPlanUseCase
import com.lansalor.domain.usecases.user.subscription.SubscriptionPlanEntity
import com.lansalor.domain.usecases.user.subscription.getDaysRemainingInSubscription
import com.lansalor.logger.ArloLog
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.bluetooth.BLEDeviceUIState
import com.lansalor.safe.utils.SwrveAnalyticsHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * bleConnectionActions defaults to the shared repository instance. Passing another implementation
 * changes the source of the stateChanges flow collected in observeDeviceState.
 */
class UserProfileViewModel(
    private val bleConnectionActions: BleConnectionActions = BleStateRepo.getInstance(),
) : BaseViewModel() {
    /**
     * Holds the running state-collection coroutine so that a new observeDeviceState call can
     * cancel it, keeping at most one collector running.
     */
    private var deviceStateJob: Job? = null

    private val userRepo = UserRepo.getInstance()
    private val _user = MutableLiveData<UserEntity>()
    val user: LiveData<UserEntity> = _user

    private val _isTrialMode = MutableLiveData<Boolean>()
    val isTrialMode: LiveData<Boolean> = _isTrialMode

    private val _daysRemaining = MutableLiveData<Int>()
    val daysRemaining: LiveData<Int> = _daysRemaining

    private val _planName = MutableLiveData<String>()
    val planName: LiveData<String> = _planName

    private val _planMap = MutableLiveData<List<Int>>()
    val planMap: LiveData<List<Int>> = _planMap

    private val _noPlan = MutableLiveData<Boolean>()
    val noPlan: LiveData<Boolean> = _noPlan

    /**
     * Internal rather than private, so code in the same module can post states; the public view is
     * the read-only connectionState.
     */
    internal val _connectionState = SingleLiveEvent<BLEDeviceUIState>()
    val connectionState: LiveData<BLEDeviceUIState> = _connectionState

    /**
     * Serial of the device being observed. It stays empty until observeDeviceState receives a
     * non-null device and is never reset; removeBLEDevice skips its request while it is empty.
     */
    internal var deviceSn: String = ""

    /**
     * Each value selects one of the feature icon lists in displaySubscriptionPlanType.
     */
    enum class PlanType {
        NO_PLAN,
        TRIAL,
        INDIVIDUAL,
        FAMILY,
        SAFE_AND_SECURE,
    }

    /**
     * The analytics event fires before the user check, so it is sent even when there is no active
     * user. With no active user, neither the user nor the subscription is loaded.
     */
    fun getUserInfo( sendSwrveEvent: Boolean = false, isForceUserUpdate: Boolean = false) {
        if(sendSwrveEvent) {
            SwrveAnalyticsHelper.triggerEvent("subscription_pg")
        }
        userRepo.activeUser?.let {
            // With a forced update, _user is set only after the fetch succeeds, so observers never
            // see the cached value first.
            if (isForceUserUpdate) {
                forceUpdateUserData()
            } else {
                _user.value = it
            }

            val gspuc = GetSubscriptionPlanUseCase(userRepo)

            // The subscription request runs alongside any forced user fetch. A null result leaves
            // all plan LiveData unchanged, and errors are only logged.
            useCaseRunner(
                scope = viewModelScope,
                block = { gspuc.invoke() },
                onSuccess = { subscription ->
                    subscription?.let {
                        processSubscriptionPlan(subscription)
                    }
                },
                onError = {
                    ArloLog.e("ArloBluetooth", "Could not get subscription details", it)
                }
            )
        }
    }

    /**
     * Decides the plan in priority order: a PRO subscription wins, then an empty addon list means
     * no plan, then a paid plan is shown by its addon name, and any other case is treated as a
     * trial. Only the trial branch writes isTrialMode and daysRemaining, so both keep values from
     * an earlier call when a later call takes another branch.
     */
    private fun processSubscriptionPlan(subscription: SubscriptionPlanEntity) {
        if(subscription.hasPROSubscription()) {
            _noPlan.value = false
            displaySubscriptionPlanType(PlanType.SAFE_AND_SECURE)
            _planName.value = AppArchitecture.applicationContext.getString(R.string.subscription_plans_safe_and_secure_plan)
        } else {
            subscription.let {
                if (subscription.subscriptionAddons.isEmpty()) {
                    _planName.value = AppArchitecture.applicationContext.getString(R.string.subscription_plans_no_plan)
                    _noPlan.value = true
                    displaySubscriptionPlanType(PlanType.NO_PLAN)
                } else {
                    // This branch only runs with a non-empty addon list, so the condition is true
                    // exactly when hasPaidPlan() is true.
                    if (subscription.hasPaidPlan() && (!subscription.hasPaidPlan() || subscription.subscriptionAddons.isNotEmpty())){
                        subscription.subscriptionAddonWithFurthestExpirationDateOrPaidPlan?.let { plan ->
                            _planName.value = plan.addonName
                            _noPlan.value = false
                            // Matching is a case-sensitive substring search. A name containing
                            // neither word, such as "Premium", sets the name but leaves planMap at
                            // its previous value. If the addon lookup returns null, nothing here
                            // is updated.
                            when {
                                plan.addonName.contains("Individual") -> {
                                    displaySubscriptionPlanType(PlanType.INDIVIDUAL)
                                }
                                plan.addonName.contains("Family") -> {
                                    displaySubscriptionPlanType(PlanType.FAMILY)
                                }
                                else -> {}
                            }
                        }
                    } else {
                        // With no addon found, the count falls back to 0, so the view shows a
                        // trial with 0 days remaining.
                        val days = subscription.subscriptionAddonWithFurthestExpirationDateOrPaidPlan?.let { plan ->
                            plan.getDaysRemainingInSubscription()
                        } ?: 0
                        _daysRemaining.value = days
                        _isTrialMode.value = true
                        _noPlan.value = false
                        _planName.value = AppArchitecture.applicationContext.getString(R.string.subscription_plans_trial_plan)
                        displaySubscriptionPlanType(PlanType.TRIAL)
                    }
                }
            }
        }
    }

    /**
     * Fetches the user by the current user id instead of using the cached activeUser. A failure is
     * only logged and leaves _user unchanged.
     */
    private fun forceUpdateUserData() {
        val getUserInfoUseCase = GetUserInfoUseCase(UserRepo.getInstance())
        useCaseRunner(
            scope = viewModelScope,
            block = { getUserInfoUseCase.invoke(AppArchitecture.getUserId()) },
            onSuccess = { userAccount ->
                _user.value = userAccount
            },
            onError = {
                ArloLog.d("ArloBluetooth", "getUser $it")
            }
        )
    }

    /**
     * Publishes the icon list for the plan; every id in these lists has a label in planMapImages.
     */
    private fun displaySubscriptionPlanType(planType: PlanType) {
        when(planType) {
            PlanType.NO_PLAN -> {
                _planMap.value = planNoPlan
            }
            PlanType.TRIAL -> {
                _planMap.value = planTrial
            }
            PlanType.INDIVIDUAL -> {
                _planMap.value = planIndividual
            }
            PlanType.FAMILY -> {
                _planMap.value = planFamily
            }
            PlanType.SAFE_AND_SECURE -> {
                _planMap.value = planSafeAndSecure
            }
        }
    }

    /**
     * Only the first device in the returned list is observed. An empty list posts ADD_DEVICE
     * directly without starting a collector, and errors are only logged, leaving connectionState
     * unchanged.
     */
    fun getBleDevices() {
        val getAllDevicesUseCase = GetAllDevicesUseCase(BleDeviceAPIRepo.getInstance())
        useCaseRunner(
            scope = viewModelScope,
            block = { getAllDevicesUseCase.invoke() },
            onSuccess = { devices ->
                val curDevice = devices.firstOrNull()
                if (devices.isEmpty()) {
                    _connectionState.value = BLEDeviceUIState.ADD_DEVICE
                } else {
                    observeDeviceState(curDevice)
                }
            },
            onError = {
                ArloLog.d("ArloBluetooth", "Could not get ble devices: ${it.localizedMessage}")
            })
    }

    private fun observeDeviceState(device: BleDeviceEntity?) {
        // Cancelling first means repeated calls to getBleDevices never leave two collectors
        // posting competing states.
        deviceStateJob?.cancel()

        if (device == null) {
            _connectionState.value = BLEDeviceUIState.ADD_DEVICE
            return
        }

        deviceSn = device.deviceId

        // The collection runs until a later call cancels it or until viewModelScope is cancelled
        // when the ViewModel is cleared.
        deviceStateJob = viewModelScope.launch {
            bleConnectionActions.stateChanges.collect { state ->
                when (state) {
                    // When the repository reports ADD_DEVICE, the UI shows LOOKING_FOR_DEVICE if
                    // the Bluetooth service reports ready, and ADD_DEVICE otherwise.
                    BLEDeviceState.ADD_DEVICE -> {
                        if (BluetoothService.isReady()) {
                            _connectionState.value = BLEDeviceUIState.LOOKING_FOR_DEVICE
                        } else {
                            _connectionState.value = BLEDeviceUIState.ADD_DEVICE
                        }
                    }
                    BLEDeviceState.DEVICE_CONNECTED -> {
                        // A connected or disconnected state whose device differs from the serial
                        // saved in preferences is shown as REMOVE_DEVICE. For example, an account
                        // device "A" with "B" in preferences gives REMOVE_DEVICE. The stored
                        // serial is read again on every event.
                        if (device.deviceId != PreferencesRepo.getInstance().bleDeviceSn) {
                            _connectionState.value = BLEDeviceUIState.REMOVE_DEVICE
                        } else {
                            _connectionState.value = BLEDeviceUIState.DEVICE_CONNECTED
                        }
                    }
                    BLEDeviceState.DEVICE_DISCONNECTED -> {
                        if (device.deviceId != PreferencesRepo.getInstance().bleDeviceSn) {
                            _connectionState.value = BLEDeviceUIState.REMOVE_DEVICE
                        } else {
                            _connectionState.value = BLEDeviceUIState.DEVICE_DISCONNECTED
                        }
                    }
                    BLEDeviceState.UPDATE_REQUIRED -> {
                        _connectionState.value = BLEDeviceUIState.UPDATE_REQUIRED
                    }
                    else -> {
                        // Other device states are ignored here
                    }
                }
            }
        }
    }

    /**
     * Deletes the serial recorded by observeDeviceState. On success, deviceSn and connectionState
     * are left as they were, and a false result is neither logged nor reported.
     */
    fun removeBLEDevice() {
        if (deviceSn.isNotEmpty()) {
            val deleteDeviceUseCase = DeleteDeviceUseCase(BleDeviceAPIRepo.getInstance())
            useCaseRunner(
                scope = viewModelScope,
                block = { deleteDeviceUseCase.invoke(deviceSn)},
                onSuccess = {
                    if (it) {
                        ArloLog.d("ArloBluetooth", "Remove ble device successful")
                    }
                },
                onError = {
                    ArloLog.d("ArloBluetooth", "Delete device error : ${it.localizedMessage}")
                }
            )
        }
    }

    /**
     * The individual list holds five features and leaves out family place alerts. The trial,
     * no-plan and family lists hold six, and the safe-and-secure list adds a seventh icon.
     */
    private val planIndividual: List<Int> = listOf(
        R.drawable.ic_sub_guardian_mode,
        R.drawable.ic_sub_alerts_to_emergency_contacts,
        R.drawable.ic_sub_cloud_witness,
        R.drawable.ic_sub_crash_detection,
        R.drawable.ic_sub_247_personal_safety
    )

    private val planFamily: List<Int> = listOf(
        R.drawable.ic_sub_guardian_mode,
        R.drawable.ic_sub_alerts_to_emergency_contacts,
        R.drawable.ic_sub_cloud_witness,
        R.drawable.ic_sub_crash_detection,
        R.drawable.ic_sub_247_personal_safety,
        R.drawable.ic_sub_family_place_alerts
    )

    private val planTrial: List<Int> = listOf(
        R.drawable.ic_sub_guardian_mode,
        R.drawable.ic_sub_alerts_to_emergency_contacts,
        R.drawable.ic_sub_cloud_witness,
        R.drawable.ic_sub_crash_detection,
        R.drawable.ic_sub_247_personal_safety,
        R.drawable.ic_sub_family_place_alerts
    )

    private val planNoPlan: List<Int> = listOf(
        R.drawable.ic_sub_guardian_mode,
        R.drawable.ic_sub_alerts_to_emergency_contacts,
        R.drawable.ic_sub_cloud_witness,
        R.drawable.ic_sub_crash_detection,
        R.drawable.ic_sub_247_personal_safety,
        R.drawable.ic_sub_family_place_alerts
    )

    private val planSafeAndSecure: List<Int> = listOf(
        R.drawable.ic_sub_guardian_mode,
        R.drawable.ic_sub_alerts_to_emergency_contacts,
        R.drawable.ic_sub_cloud_witness,
        R.drawable.ic_sub_crash_detection,
        R.drawable.ic_sub_247_personal_safety,
        R.drawable.ic_sub_family_place_alerts,

        R.drawable.ic_sub_arlo_app_icon
    )

    /**
     * Maps each icon id from the plan lists to its label string. All seven ids used by the lists
     * have an entry, so a lookup for any element of planMap finds a label.
     */
    val planMapImages: Map<Int, Int> = mapOf(
        R.drawable.ic_sub_guardian_mode to R.string.subscription_plans_guardian_mode,
        R.drawable.ic_sub_alerts_to_emergency_contacts to R.string.subscription_plans_alerts_to_emergency_contact,
        R.drawable.ic_sub_cloud_witness to R.string.subscription_plans_cloud_witness,
        R.drawable.ic_sub_crash_detection to R.string.subscription_plans_crash_detection_response,
        R.drawable.ic_sub_247_personal_safety to R.string.subscription_plans_247_personal_safety,
        R.drawable.ic_sub_family_place_alerts to R.string.subscription_plans_family_place_alerts
    , R.drawable.ic_sub_arlo_app_icon to R.string.subscription_plans_arlo_secure_pro)
}
