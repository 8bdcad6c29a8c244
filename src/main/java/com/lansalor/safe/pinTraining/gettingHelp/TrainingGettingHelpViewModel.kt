/*
 * Fetches the device location for the training getting-help screen and exposes it to observers as
 * LiveData. getCurrentLocation builds a location use case over the AlarmRepo singleton and runs it
 * in viewModelScope. Non-null results go to currentLocation, and failures are only logged.
 * gpsDisabled records a message through the injected exception reporter, which defaults to the
 * Firebase one.
 */
package com.lansalor.safe.pinTraining.gettingHelp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.AlarmActions
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

class TrainingGettingHelpViewModel(private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()) :
    BaseViewModel() {

    private val _currentLocation = MutableLiveData<Pair<Double, Double>>()
    val currentLocation: LiveData<Pair<Double, Double>> = _currentLocation

    fun getCurrentLocation() {
        val repo: AlarmActions = AlarmRepo.getInstance()
        val getCurrentLocationUseCase = GetCurrentLocationUseCase(repo)

        // The work runs in viewModelScope, so it is cancelled when this view model is cleared.
        // Each call starts a new, independent request.
        useCaseRunner(viewModelScope, { getCurrentLocationUseCase() }, onSuccess = {
            if (it != null) {
                _currentLocation.value = it
            }
        }, onError = { handleError(it) })
    }

    fun gpsDisabled() {
        exceptionReporter.logMessage("Location services disabled")
    }

    /**
     * Failures reach the UI in no way: both branches are empty, so the only effect is a debug log
     * line.
     */
    private fun handleError(error: Throwable) {
        ArloLog.d(TAG, "Error " + error.localizedMessage)
        // API errors get no separate handling yet
        when (error) {
            is LocalizedDomainError.ArloAPIError -> {}
            else -> {}
        }
    }
}
