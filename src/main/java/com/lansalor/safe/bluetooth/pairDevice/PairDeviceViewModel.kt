/*
 * Turns button events from a shared BLE connection repository into LiveData signals for a pairing
 * screen, and loads a subscription flag for a trial popup. The screen calls subscribeToEvents to
 * start a collection job on viewModelScope and unsubscribeFromEvents to cancel it; buttonEventsJob
 * is the state shared between the two. Each collected button event is posted to its own
 * observable, and device errors are narrowed to screen-level PairDeviceError values.
 * getSubscriptionFeatures runs on its own and sets the trial flag from the use case result.
 */
package com.lansalor.safe.bluetooth.pairDevice

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.ble.data.BleStateRepo
import com.lansalor.ble.domain.entities.BleDeviceError
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.repositories.BleConnectionActions
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.user.subscription.GetSubscriptionFeaturesUseCase
import com.lansalor.domain.utils.runInCoroutine
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

class PairDeviceViewModel(
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter(),
    private val bleConnectionActions: BleConnectionActions = BleStateRepo.getInstance(),
) :
    BaseViewModel() {

    internal val _deviceVerified = SingleLiveEvent<Boolean>()
    val deviceVerified: LiveData<Boolean> = _deviceVerified

    internal val _deviceReady = SingleLiveEvent<Boolean>()
    val deviceReady: LiveData<Boolean> = _deviceReady

    internal val _deviceError = SingleLiveEvent<PairDeviceError>()
    val deviceError: LiveData<PairDeviceError> = _deviceError

    internal val _emptyServiceError = SingleLiveEvent<Boolean>()
    val emptyServiceError: LiveData<Boolean> = _emptyServiceError

    internal val _deviceStatus = SingleLiveEvent<String>()
    val deviceStatus: LiveData<String> = _deviceStatus

    /**
     * Unlike the SingleLiveEvent fields above, this is a plain MutableLiveData, so observers that
     * attach later still receive the latest value.
     */
    private val _bleTrialPlanStarted = MutableLiveData<Boolean>()
    val bleTrialPlanStarted: LiveData<Boolean> = _bleTrialPlanStarted

    private var buttonEventsJob: Job? = null

    fun subscribeToEvents() {
        observeDeviceEvents()
    }

    fun unsubscribeFromEvents() {
        // Cancelling stops collection of the event flow, and clearing the reference lets a later
        // subscribeToEvents store a new job.
        buttonEventsJob?.cancel()
        buttonEventsJob = null
    }

    /**
     * Sends the same text to the local debug log and to the exception reporter.
     */
    fun logMessage(message: String) {
        ArloLog.d(TAG, message)
        exceptionReporter.logMessage(message)
    }

    private fun observeDeviceEvents() {
        // collectLatest cancels handling of an earlier event when a newer one arrives, but each
        // branch only posts a value, so the handling finishes at once.
        buttonEventsJob = viewModelScope.runInCoroutine {
            bleConnectionActions.bleEvents
                .filterIsInstance<BleEvent.ButtonEvent>()
                .collectLatest { event ->
                    when (event) {
                        BleEvent.ButtonEvent.DeviceVerified -> {
                            // postValue can be called from any thread; if several posts happen
                            // before the main thread runs, observers see only the last value.
                            _deviceVerified.postValue(true)
                        }

                        BleEvent.ButtonEvent.DeviceReady -> {
                            _deviceReady.postValue(true)
                        }

                        is BleEvent.ButtonEvent.DeviceStatusUpdated -> {
                            _deviceStatus.postValue(event.status)
                        }

                        is BleEvent.ButtonEvent.DeviceError -> {
                            // Only permission and claim failures reach the screen. For example,
                            // VerifyClaimFailed becomes PairDeviceError.ClaimFailed, and other
                            // BleDeviceError kinds are dropped.
                            when (event.error) {
                                BleDeviceError.NoConnectPermission -> {
                                    _deviceError.postValue(PairDeviceError.NoPermission)
                                }

                                is BleDeviceError.ClaimFailed,
                                is BleDeviceError.VerifyClaimFailed -> {
                                    _deviceError.postValue(PairDeviceError.ClaimFailed)
                                }

                                else -> Unit
                            }
                        }

                        BleEvent.ButtonEvent.EmptyServiceError -> {
                            _emptyServiceError.postValue(true)
                        }

                        else -> Unit
                    }
                }
        }
    }

    fun getSubscriptionFeatures() {
        ArloLog.d(TAG, "Get subscription plan features")
        val getSubscriptionFeaturesUseCase =
            GetSubscriptionFeaturesUseCase(UserRepo.getInstance())
        useCaseRunner(
            scope = viewModelScope,
            block = { getSubscriptionFeaturesUseCase.invoke() },
            onSuccess = { subscriptionFeaturesEntity ->
                subscriptionFeaturesEntity?.let {
                    _bleTrialPlanStarted.value =
                        subscriptionFeaturesEntity.engagementsPending.bleSafe1YrFamilyTrialPopup
                }
            },
            onError = { baseError ->
                ArloLog.d(
                    TAG,
                    "Could not get subscription features ${baseError.localizedMessage}"
                )
                _bleTrialPlanStarted.value = false
            },
        )
    }
}
