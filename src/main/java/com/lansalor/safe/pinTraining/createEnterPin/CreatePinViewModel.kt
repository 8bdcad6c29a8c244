/*
 * Drives PIN creation, editing and verification, cancels an alarm with a PIN, and polls an alarm's
 * status. Each action builds a use case and runs it on viewModelScope through useCaseRunner, and
 * results reach the UI only through the LiveData pairs. The success stream is shared by every
 * action and by the generic error path, so observers cannot tell which call produced a value.
 * Creating a PIN is a chain: the PIN use case, then the pinCreated preference, then default family
 * creation, then analytics. Polling owns tickerChannel, and both the poll loop and cancelAlarm
 * stop it through cancelActiveAlarmPolling.
 */
package com.lansalor.safe.pinTraining.createEnterPin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.AlarmStatusType
import com.lansalor.domain.usecases.alarms.CancelAlarmUseCase
import com.lansalor.domain.usecases.alarms.GetAlarmByIdUseCase
import com.lansalor.domain.usecases.analytics.SendUserPropertiesAnalyticsUseCase
import com.lansalor.domain.usecases.family.CreateFamilyUseCase
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.GetFamilyMembersUseCase
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.pinManagment.CreatePinUseCase
import com.lansalor.domain.usecases.user.pinManagment.EditPinUseCase
import com.lansalor.domain.usecases.user.pinManagment.VerifyPinUseCase
import com.lansalor.domain.usecases.user.subscription.GetSubscriptionPlanUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.utils.SwrveAnalyticsHelper
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

/**
 * userActions and familyActions default to the repository singletons, while widgetDataActions must
 * always be supplied by the caller.
 */
class CreatePinViewModel(
    private val widgetDataActions: WidgetDataActions,
    private val userActions: UserActions = UserRepo.getInstance(),
    private val familyActions: FamilyActions = FamilyRepo.getInstance()
) : BaseViewModel() {

    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> = _success

    private val _invalidPinMessage = MutableLiveData<String>()
    val invalidPinMessage: LiveData<String> = _invalidPinMessage

    private val _cancelAlarmError = MutableLiveData<String>()
    val cancelAlarmError: LiveData<String> = _cancelAlarmError

    private val _subscriptionPlanRequired = MutableLiveData<Boolean>()
    val subscriptionPlanRequired: LiveData<Boolean> = _subscriptionPlanRequired

    private val _isAlarmActivated = MutableLiveData<Boolean>()
    val isAlarmActivated: LiveData<Boolean> = _isAlarmActivated

    private val _isCancellationInProgress = MutableLiveData<Boolean>()
    val isCancellationInProgress: LiveData<Boolean> = _isCancellationInProgress
    /**
     * Assigned only inside the coroutine started by pollActiveAlarmStatus, so it may still be
     * uninitialized when cancellation is requested.
     */
    private lateinit var tickerChannel: ReceiveChannel<Unit>


    /**
     * success is not posted here but by createDefaultFamilyForUser, so observers see a value only
     * after the family step finishes or fails.
     */
    fun createPin(pin: String) {
        ArloLog.d(TAG, "create Pin")
        val createPinUseCase = CreatePinUseCase(userActions)
        useCaseRunner(
            viewModelScope,
            { createPinUseCase(CreatePinUseCase.Params(pin)) },
            onSuccess = { _ ->
                ArloLog.d(TAG, "Pin successfully created")
                PreferencesRepo.getInstance().pinCreated = true
                createDefaultFamilyForUser()
            },
            onError = ::handleError
        )
    }

    /**
     * Unlike createPin, nothing follows the edit, and the use case's Boolean result is posted
     * unchanged.
     */
    fun editPin(pin: String) {
        ArloLog.d(TAG, "edit Pin")
        val editPinUseCase = EditPinUseCase(userActions)
        useCaseRunner(
            viewModelScope,
            { editPinUseCase(EditPinUseCase.Params(pin)) },
            onSuccess = {
                _success.postValue(it)
            },
            onError = ::handleError
        )
    }

    private fun createDefaultFamilyForUser() {
        val createFamilyUseCase = CreateFamilyUseCase(familyActions)
        val userInfo = CommonAccountManager.getInstance().userInfo
        useCaseRunner(
            viewModelScope,
            { createFamilyUseCase(CreateFamilyUseCase.Params(userInfo?.firstName + "'s family")) },
            onSuccess = {
                ArloLog.d(TAG, "family created")
                if (it) sendUserPropertiesInAnalytics()
                _success.postValue(it)
            },
            onError = ::handleError
        )

    }

    /**
     * Only posts the verification result; despite the log text, no family is created here.
     */
    fun validatePin(pin: String) {
        ArloLog.d(TAG, "validatePin")
        val verifyPinUseCase = VerifyPinUseCase(userActions)
        useCaseRunner(
            viewModelScope,
            { verifyPinUseCase(VerifyPinUseCase.Params(pin)) },
            onSuccess = {
                ArloLog.d(TAG, "Pin verified, now create default family")
                _success.postValue(it)
            },
            onError = ::handleError
        )
    }

    /**
     * The in-progress flag is raised before the use case runs and cleared by onResult or by
     * handleError.
     */
    fun cancelAlarm(pin: String, alarmId: String, alarmForUserID: String?) {
        ArloLog.d(TAG, "Cancel alarm")
        val cancelAlarmUseCase = CancelAlarmUseCase(
            AlarmRepo.getInstance(),
            WriteWidgetDataUseCase(widgetDataActions)
        )

        useCaseRunner(
            viewModelScope,
            { cancelAlarmUseCase(CancelAlarmUseCase.Params(pin, alarmId, alarmForUserID)) },
            preAction = {
                _isCancellationInProgress.postValue(true)
            },
            onResult = {
                _isCancellationInProgress.postValue(false)
                _success.postValue(it)
                AlarmRepo.getInstance().alarmStatusHistory.clear()
            },
            onError = ::handleError
        )
        // Runs as soon as useCaseRunner returns, without waiting for the cancel result.
        cancelActiveAlarmPolling()
    }

    /**
     * Each tick builds a fresh GetAlarmByIdUseCase for alarmId and reports whether that alarm is
     * still active.
     */
    fun pollActiveAlarmStatus(alarmId: String) {
        ArloLog.d(TAG, "Start alarm status polling")
        viewModelScope.launch {
            // Ticks every 10 s, the first tick after 3 s
            tickerChannel = ticker(10000L, 3000L)
            // The loop ends once the channel is cancelled, and ticks arrive about 3 s, 13 s and 23
            // s after launch.
            for (event in tickerChannel) {
                ArloLog.d(TAG, "get new Alarm status")
                val getAlarmByIdUseCase = GetAlarmByIdUseCase(
                    AlarmRepo.getInstance(),
                    WriteWidgetDataUseCase(widgetDataActions)
                )
                useCaseRunner(
                    viewModelScope,
                    { getAlarmByIdUseCase(GetAlarmByIdUseCase.Params(alarmId)) },
                    onSuccess = {
                        if (it != null) {
                            // Any status other than CLOSE or CANCELED counts as active; for
                            // example, CANCELED posts false and ends polling.
                            if ((it.alarmStatus != AlarmStatusType.CLOSE) && (it.alarmStatus != AlarmStatusType.CANCELED)) {
                                _isAlarmActivated.postValue(true)
                            } else {
                                ArloLog.d(TAG, "there's no active alarm, cancel the polling")
                                _isAlarmActivated.postValue(false)
                                cancelActiveAlarmPolling()
                            }
                        } else {
                            ArloLog.d(TAG, "there's no active alarm, cancel the polling")
                            _isAlarmActivated.postValue(false)
                            cancelActiveAlarmPolling()
                        }
                    })
            }
        }
    }

    /**
     * Does nothing when polling was never started, and cancelling the ticker ends the for loop in
     * pollActiveAlarmStatus.
     */
    fun cancelActiveAlarmPolling() {
        if (::tickerChannel.isInitialized) {
            tickerChannel.cancel()
        }
    }

    /**
     * Analytics failures are only logged, so they never change success or any other LiveData.
     */
    private fun sendUserPropertiesInAnalytics() {
        val sendUserPropertiesAnalyticsUseCase =
            SendUserPropertiesAnalyticsUseCase(
                userActions,
                GetFamilyMembersUseCase(familyActions, userActions),
                GetSubscriptionPlanUseCase(userActions),
                SwrveAnalyticsHelper
            )
        useCaseRunner(
            viewModelScope,
            { sendUserPropertiesAnalyticsUseCase() },
            onError = {
                ArloLog.d(TAG, "Error while sending user properties in analytics")
            }
        )
    }

    private fun handleError(error: Throwable) {
        // Cleared for every error, including failures of actions that never raised the flag.
        _isCancellationInProgress.postValue(false)
        // ArloAPIError is mapped by code, and an unlisted code produces no UI message; any other
        // error is reported as an unsuccessful result through success.
        if (error is LocalizedDomainError.ArloAPIError) {
            ArloLog.d(TAG, "Error ${error.localizedMessage}")
            // These branches use setValue, which LiveData requires on the main thread, unlike
            // postValue elsewhere. For example, code "2050" sets subscriptionPlanRequired to true,
            // while an unlisted code such as "9999" posts nothing at all.
            when (error.kind.errorCode) {
                "1001", "1020", "1002" -> _invalidPinMessage.value = error.localizedMessage
                "1005", "2050" -> _subscriptionPlanRequired.value = true
                "5001" -> _cancelAlarmError.value = error.localizedMessage
            }
        } else {
            ArloLog.d(TAG, "Error ${error.localizedMessage}")
            _success.postValue(false)
        }
    }
}
