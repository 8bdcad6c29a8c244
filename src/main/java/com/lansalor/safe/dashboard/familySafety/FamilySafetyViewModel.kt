/*
 * Keeps the family safety screen state in a StateFlow that starts from a default
 * FamilySafetyState. Updates go through newState. A no-results signal is exposed as LiveData
 * backed by a SingleLiveEvent.
 */
package com.lansalor.safe.dashboard.familySafety

import androidx.lifecycle.LiveData
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FamilySafetyViewModel : BaseViewModel() {

    companion object {
        /**
         * The value is in milliseconds, so 60,000 is one minute.
         */
        const val REFRESH_INTERVAL = 60_000L
    }

    private val _uiState = MutableStateFlow(FamilySafetyState())
    val uiState: StateFlow<FamilySafetyState> = _uiState.asStateFlow()

    private val _showNoResultsMessage = SingleLiveEvent<Boolean>()
    val showNoResultsMessage: LiveData<Boolean> get() = _showNoResultsMessage

    /**
     * Runs the lambda with the current state as its receiver, usually a copy call. The result
     * becomes the new value. If the result equals the old state, StateFlow does not notify
     * collectors.
     */
    private fun newState(stateCopy: (FamilySafetyState.() -> FamilySafetyState)) {
        _uiState.value = _uiState.value.stateCopy()
    }

    private fun handleError(error: Throwable) {
        // Only the localized message is logged, not the stack trace.
        ArloLog.d(TAG, "Error ${error.localizedMessage}")
        val isApiError = error is LocalizedDomainError.ArloAPIError
    }
}
