/*
 * Turns a swipe-to-dispatch request into an alarm through CreateAlarmUseCase and publishes the
 * progress, result or error as one immutable SwipeDispatchState in a StateFlow. Each change
 * replaces the whole state value via newState, so readers of uiState always see a complete
 * snapshot. It also formats a device location into a two-line address string.
 */
package com.lansalor.safe.dashboard.swipeDispatch

import android.location.Address
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.AlarmActions
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.domain.usecases.alarms.CreateAlarmUseCase
import com.lansalor.domain.usecases.alarms.ServiceType
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SwipeDispatchViewModel(
    private val widgetDataActions: WidgetDataActions,
    private val geocodeProvider: GeocodeProvider = GeocodeProviderImpl()
) : BaseViewModel() {
    /**
     * Only this class writes the state; outside code reads it through uiState.
     */
    private val _uiState = MutableStateFlow(SwipeDispatchState())
    val uiState: StateFlow<SwipeDispatchState> = _uiState.asStateFlow()

    /**
     * The lambda runs with the current state as receiver, so callers use copy to change selected
     * fields or build a fresh state.
     */
    private fun newState(stateCopy: SwipeDispatchState.() -> SwipeDispatchState) {
        _uiState.value = _uiState.value.stateCopy()
    }

    fun createAlarm(triggeredType: AlarmTriggeredType, serviceType: Int) {
        ArloLog.d(TAG, "Create alarm")
        // Only 1 and 2 are mapped explicitly; any other value, such as 0 or 7, falls through to
        // POLICE.
        val service = when (serviceType) {
            1 -> ServiceType.FIRE
            2 -> ServiceType.MEDICAL
            else -> ServiceType.POLICE
        }

        // A new use case is built on every call around the shared repository instance.
        val alarmRepo: AlarmActions = AlarmRepo.getInstance()
        val createAlarmUseCase = CreateAlarmUseCase(alarmRepo, WriteWidgetDataUseCase(widgetDataActions))
        useCaseRunner(
            viewModelScope,
            action = {
                createAlarmUseCase(
                    CreateAlarmUseCase.Params(
                        serviceTypes = listOf(service),
                        triggeredByType = triggeredType
                    )
                )
            },
            preAction = {
                newState { SwipeDispatchState(alarmCreationInProgress = true) }
            },
            onResult = {
                newState { copy(isAlarmCreated = !it.isNullOrEmpty(), alarmId = it, alarmCreationInProgress = false) }
            },
            onError = ::handleError
        )
    }

    /**
     * Returns an empty string when the geocoder finds no address for the coordinates.
     */
    fun formatTwoLineAddress(latitude: Double, longitude: Double): String =
        geocodeProvider.getAddressFromLocation(latitude, longitude)?.let { address: Address ->
            geocodeProvider.formatTwoLineAddress(address)
        } ?: ""

    private fun handleError(error: Throwable) {
        // Only ArloAPIError changes the state here; any other Throwable is passed over without a
        // state update.
        when (error) {
            is LocalizedDomainError.ArloAPIError -> {
                ArloLog.d(TAG, "Error ${error.localizedMessage}")
                // The error case clears the alarm fields and stores the message in
                // alarmCreationError; subscriptionPlanRequired is true only when the error code
                // equals "2050".
                newState {
                    copy(
                        isAlarmCreated = false,
                        alarmId = null,
                        alarmCreationError = error.localizedMessage,
                        subscriptionPlanRequired = error.kind.errorCode == "2050"
                    )
                }
            }
        }
    }
}
