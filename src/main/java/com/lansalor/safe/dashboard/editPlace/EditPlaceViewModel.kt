/*
 * A view model for a screen that edits a saved place (a geofence) and its family notification
 * settings. loadData fills uiState with the stored notifications and a radius value.
 * updateGeofence sends the edited place, and only when that returns true does it save the
 * notification list held in uiState; that save then sets success. The tracking-toggle save and
 * removeGeofence run on their own. Each call that fails is routed through handleError, which turns
 * it into a one-off EditPlaceError event, so loadData should finish before updateGeofence relies
 * on uiState.notifications.
 */
package com.lansalor.safe.dashboard.editPlace

import android.location.Address
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.RemoteConfigRepository
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyNotificationEntity
import com.lansalor.domain.usecases.family.GetEditPlaceStateUseCase
import com.lansalor.domain.usecases.family.GetFamilyMembersUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.geofencing.ConfigureFamilyGeofenceNotificationsUseCase
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.domain.usecases.geofencing.GetFamilyGeofenceConfigurationsUseCase
import com.lansalor.domain.usecases.geofencing.RemoveGeofenceUseCase
import com.lansalor.domain.usecases.geofencing.UpdateGeofenceUseCase
import com.lansalor.domain.wrapper.APIResult
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Every dependency has a default built from repository singletons, so the screen can create this
 * with no arguments while other callers may pass their own use cases.
 */
class EditPlaceViewModel(
    private val geocodeProvider: GeocodeProvider = GeocodeProviderImpl(),
    private val updateGeofenceUseCase: UpdateGeofenceUseCase = UpdateGeofenceUseCase(
        GeofenceRepo.getInstance()
    ),
    private val editPlaceStateUseCase: GetEditPlaceStateUseCase =
        GetEditPlaceStateUseCase(
            RemoteConfigRepository.getInstance(),
            GetFamilyMembersUseCase(FamilyRepo.getInstance(), UserRepo.getInstance()),
            GetFamilyGeofenceConfigurationsUseCase(
                GeofenceRepo.getInstance(),
                UserRepo.getInstance()
            )),
    private val configureFamilyGeofenceNotificationsUseCase: ConfigureFamilyGeofenceNotificationsUseCase =
        ConfigureFamilyGeofenceNotificationsUseCase(
            GeofenceRepo.getInstance(),
            UserRepo.getInstance()
        ),
    private val removeGeofenceUseCase: RemoveGeofenceUseCase = RemoveGeofenceUseCase(
        GeofenceRepo.getInstance()
    )
) : BaseViewModel() {

    companion object {
        /**
         * These codes are compared as strings against the errorCode of an endpoint error in
         * handleError.
         */
        private const val ENDPOINT_ERROR_PLACE_NAME_EXISTS = "3001"
        private const val ENDPOINT_ERROR_ACTION_FORBIDDEN = "2001"
    }

    /**
     * The permission request and the errors are SingleLiveEvent one-off events, while success is a
     * plain MutableLiveData that keeps its last value.
     */
    private val _requestNotificationsPermission = SingleLiveEvent<Boolean>()
    val requestNotificationsPermission: LiveData<Boolean> get() = _requestNotificationsPermission

    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> get() = _success

    private val _error = SingleLiveEvent<EditPlaceError>()
    val error: LiveData<EditPlaceError> get() = _error

    /**
     * uiState starts from EditPlaceUiState defaults and is replaced with copies, never mutated in
     * place.
     */
    private val _uiState = MutableStateFlow(EditPlaceUiState())
    val uiState: StateFlow<EditPlaceUiState> = _uiState.asStateFlow()

    fun loadData(locationId: String) {
        val block = suspend {
            editPlaceStateUseCase(locationId)
        }

        // The pair is destructured: its first value is stored as minRadiusFeet, and a result that
        // is not Success gives an empty notification list instead of an error, so loading still
        // ends.
        val onResult: (suspend (Pair<Double, APIResult<List<FamilyNotificationEntity>>>) -> Unit) = { (maxRadius, result) ->
            _uiState.value = _uiState.value.copy(
                notifications = if (result is APIResult.Success) result.data else listOf(),
                minRadiusFeet = maxRadius.toFloat(),
                loading = false
            )
        }

        // A failure of the call itself also ends loading, and handleError reports it.
        useCaseRunner(viewModelScope, block, onSuccess = onResult, onError = { error ->
            _uiState.value = _uiState.value.copy(loading = false)
            handleError(error)
        })
    }

    fun updateGeofence(
        locationId: String,
        familyId: String,
        address: String,
        latitude: Double,
        longitude: Double,
        name: String,
        radius: Double
    ) {
        // locationId is not part of the entity; it travels separately in the update Params.
        val geofenceEntity =
            GeofenceEntity(
                familyId = familyId,
                address = address,
                latitude = latitude,
                longitude = longitude,
                name = name,
                radius = radius
            )


        val block = suspend {
            updateGeofenceUseCase(UpdateGeofenceUseCase.Params(locationId, familyId, geofenceEntity))
        }

        // A false result ends the flow silently: no configurations are saved, success is not set
        // and no error is emitted.
        val onResult: suspend (Boolean) -> Unit = { result ->
            if (result) {
                // The list comes from uiState when the update completes, so if loadData has not
                // finished it is the default list from EditPlaceUiState.
                saveGeofenceConfigurations(locationId, _uiState.value.notifications)
            }
        }

        useCaseRunner(viewModelScope, block, onSuccess = onResult, onError = ::handleError)
    }

    fun getFullAddress(latitude: Double, longitude: Double): Address? {
        return geocodeProvider.getAddressFromLocation(latitude, longitude)
    }

    fun getSingleLineAddress(latitude: Double, longitude: Double): String {
        // A null from the provider becomes an empty string, so callers never receive null.
        return geocodeProvider.getSingleLineAddress(latitude, longitude) ?: ""
    }

    private fun saveGeofenceConfigurations(
        locationId: String,
        familyNotifications: List<FamilyNotificationEntity>
    ) {
        val block = suspend {
            configureFamilyGeofenceNotificationsUseCase(ConfigureFamilyGeofenceNotificationsUseCase.Params(locationId, familyNotifications))
        }

        // Success mirrors the save result, so a false result sets success to false rather than
        // emitting an error.
        val onResult: suspend (Boolean) -> Unit = { result ->
            _success.value = result
        }

        useCaseRunner(viewModelScope, block, onSuccess = onResult, onError = ::handleError)
    }
    
    /**
     * Saves the geofence configurations when the tracking toggle is pressed. If saving fails, the toggle is
     * reverted. If it succeeds while the toggle is on, an event asks the UI layer to request the notification
     * permission for the app.
     */
    fun saveGeofenceConfigurationOnTogglePress(
        locationId: String,
        familyNotifications: List<FamilyNotificationEntity>,
        toggle: SwitchCompat
    ) {
        val block = suspend {
            configureFamilyGeofenceNotificationsUseCase(ConfigureFamilyGeofenceNotificationsUseCase.Params(locationId, familyNotifications))
        }

        // The permission event fires only when the save succeeded and the switch is on; switching
        // off sends nothing.
        val onResult: suspend (Boolean) -> Unit = { result ->
            ArloLog.d(TAG, "Tracking settings changed -> $result")
            if (!result) {
                // The switch already shows the new state when pressed, so inverting it restores
                // the previous one: for example, a user turns tracking on, the save returns false,
                // and the switch goes back off.
                toggle.isChecked = !toggle.isChecked
            } else if (toggle.isChecked) {
                _requestNotificationsPermission.value = true
            }
        }

        useCaseRunner(viewModelScope, block, onSuccess = onResult, onError = { error ->
            toggle.isChecked = !toggle.isChecked
            handleError(error)
        })
    }

    fun removeGeofence(locationId: String) {
        val block = suspend {
            removeGeofenceUseCase(locationId)
        }

        // Removal reports through the same success LiveData as a completed edit.
        val onResult: suspend (Boolean) -> Unit = { result ->
            _success.value = result
        }

        useCaseRunner(viewModelScope, block, onSuccess = onResult, onError = ::handleError)
    }

    /**
     * Endpoint errors whose code is neither of the two companion constants fall through the when
     * and set nothing, so no error event is sent.
     */
    private fun handleError(error: BaseException) {
        // Only API errors carry an endpoint code; any other failure shows the screen's generic
        // edit error.
        if (error !is LocalizedDomainError.ArloAPIError) {
            _error.value = EditPlaceError.ActionForbidden
            return
        }
        ArloLog.d(TAG, "Error ${error.localizedMessage}")
        if (error.kind is ArloAPIErrorKind.EndpointError) {
            when ((error.kind as ArloAPIErrorKind.EndpointError).errorCode) {
                // For example, an endpoint error with errorCode "3001" becomes PlaceNameInUse, and
                // "2001" becomes ActionForbidden.
                ENDPOINT_ERROR_PLACE_NAME_EXISTS -> _error.value = EditPlaceError.PlaceNameInUse
                ENDPOINT_ERROR_ACTION_FORBIDDEN -> _error.value = EditPlaceError.ActionForbidden
            }
        } else {
            // A connection, server or parsing error has no endpoint code; it shows the generic
            // edit error too.
            _error.value = EditPlaceError.ActionForbidden
        }
    }
}
