/*
 * Backs a PIN entry screen that cancels an alarm and watches whether that alarm is still active.
 * cancelAlarm hands a cancel use case to useCaseRunner, which toggles a progress flag, posts the
 * outcome to success and sends failures to handleError. pollActiveAlarmStatus starts a
 * ticker-driven loop that fetches the alarm and posts whether it is still open. The loop stops
 * itself once the alarm is closed, canceled or missing, and cancelAlarm also stops it.
 */
package com.lansalor.safe.pinTraining.createEnterPin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.AlarmStatusType
import com.lansalor.domain.usecases.alarms.CancelAlarmUseCase
import com.lansalor.domain.usecases.alarms.GetAlarmByIdUseCase
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker

class EnterPinViewModel(private val widgetDataActions: WidgetDataActions) : BaseViewModel() {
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
     * Assigned only inside the polling coroutine, so it stays uninitialized until polling starts.
     * Each poll call replaces the reference, so only the latest ticker can be cancelled here.
     */
    private lateinit var tickerChannel: ReceiveChannel<Unit>

    fun cancelAlarm(pin: String, alarmId: String, alarmForUserID: String?) {
        ArloLog.d(TAG, "Cancel alarm")

        val cancelAlarmUseCase =
            CancelAlarmUseCase(AlarmRepo.getInstance(), WriteWidgetDataUseCase(widgetDataActions))
        useCaseRunner(
            viewModelScope,
            {
                cancelAlarmUseCase(CancelAlarmUseCase.Params(pin,alarmId,alarmForUserID))
            },
            {
                // Raises the progress flag; the result lambda and handleError both lower it again.
                _isCancellationInProgress.postValue(true)
            },
            { isSuccess: Boolean? -> _isCancellationInProgress.postValue(false)
                _success.postValue(isSuccess)
                // Clears the shared status history on the repository singleton after any result,
                // including false or null.
                AlarmRepo.getInstance().alarmStatusHistory.clear()
            },
            ::handleError
        )

        // Runs right after the use case is handed to the runner, without waiting for its result,
        // so polling stops even if the cancellation later fails.
        cancelActiveAlarmPolling()
    }

    fun pollActiveAlarmStatus(alarmId : String) {
        ArloLog.d(TAG, "Start alarm status polling")

        viewModelScope.launch {
            // The first tick arrives after 3,000 ms (30_00), then one every 10,000 ms.
            tickerChannel = ticker(delayMillis = 10_000, initialDelayMillis = 30_00)
            // Suspends until each tick and ends once the channel is cancelled.
            for (event in tickerChannel) {
                ArloLog.d(TAG, "get new Alarm status")

                val getAlarmByIdUseCase =
                    GetAlarmByIdUseCase(AlarmRepo.getInstance(), WriteWidgetDataUseCase(widgetDataActions))
                useCaseRunner(
                    viewModelScope,
                    {
                        getAlarmByIdUseCase(GetAlarmByIdUseCase.Params(alarmId))
                    },
                    onSuccess = { result ->

                        if(result != null) {
                            // Anything other than CLOSE or CANCELED counts as active, e.g.
                            // CANCELED gives false and ends polling.
                            val isAlarmActiveStatus = result.alarmStatus != AlarmStatusType.CLOSE &&
                                    result.alarmStatus != AlarmStatusType.CANCELED
                            if (isAlarmActiveStatus) {
                                _isAlarmActivated.postValue(true)

                            } else {
                                ArloLog.d(TAG, "there's no active alarm, cancel the polling")
                                _isAlarmActivated.postValue(false)

                                cancelActiveAlarmPolling()
                            }
                        }else
                        {
                            ArloLog.d(TAG, "there's no active alarm, cancel the polling")
                            _isAlarmActivated.postValue(false)
                            // A null result is handled the same way as a closed alarm.
                            cancelActiveAlarmPolling()
                        }
                    }
                )
            }
        }
    }

    fun cancelActiveAlarmPolling() {
        // The ticker only exists once polling has been started
        if (::tickerChannel.isInitialized) {
            tickerChannel.cancel()
        }
    }

    private fun handleError(error: Throwable) {
        // Cleared for every error type, before any code is inspected.
        _isCancellationInProgress.postValue(false)
        when (error) {
            is LocalizedDomainError.ArloAPIError -> {
                ArloLog.d(TAG, "Error ${error.localizedMessage}")

                // Only these codes set a stream; other codes, and errors that are not
                // ArloAPIError, change nothing beyond the progress flag. These branches use
                // setValue, which LiveData accepts only on the main thread.
                when (error.kind.errorCode) {
                    "1001", "1002", "1020" -> _invalidPinMessage.value = error.localizedMessage
                    "5001" -> _cancelAlarmError.value = error.localizedMessage
                    "1005", "2050" -> _subscriptionPlanRequired.value = true
                }
            }
        }
    }
}
