/*
 * Backs the add-place screen: it loads a minimum geofence radius from remote config into a
 * StateFlow of UI state, checks whether the active user's family has members, and creates a
 * geofence for that user's family. Each async step goes through useCaseRunner on viewModelScope,
 * and results are written from its success or error callbacks. A created place's id and any error
 * text go out through SingleLiveEvent fields, while hasFamilyMembers and uiState keep their latest
 * value. The geocoding helpers are plain calls to the provider and return directly to the caller.
 */
package com.lansalor.safe.dashboard.addPlace

import android.location.Address
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.RemoteConfigRepository
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.GetFamilyMembersUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.geofencing.AddGeofenceUseCase
import com.lansalor.domain.usecases.geofencing.GeofenceActions
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.domain.usecases.remoteconfig.RemoteConfigActions
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.utils.Utils
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AddPlaceViewModel(
    private val geocodeProvider: GeocodeProvider = GeocodeProviderImpl(),
    private val userActions: UserActions = UserRepo.getInstance(),
    private val geofenceActions: GeofenceActions = GeofenceRepo.getInstance(),
    private val familyActions: FamilyActions = FamilyRepo.getInstance(),
    private val remoteConfigActions: RemoteConfigActions = RemoteConfigRepository.getInstance(),
) : BaseViewModel() {

    companion object {
        /**
         * handleError maps an endpoint error with this code to the localized "place name in use"
         * string; any other endpoint code shows the server's own message.
         */
        private const val ENDPOINT_ERROR_PLACE_NAME_EXISTS = "3001"
    }

    // Navigation and validation
    private val _locationId = SingleLiveEvent<String>()
    /**
     * Set only by addGeofence, and only with a non-null, non-empty id from the use case.
     */
    val locationId: LiveData<String> = _locationId

    private val _hasFamilyMembers = MutableLiveData<Boolean>()
    val hasFamilyMembers: LiveData<Boolean> = _hasFamilyMembers

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    // UI state
    private val _uiState = MutableStateFlow(AddPlaceUiState())
    val uiState: StateFlow<AddPlaceUiState> = _uiState.asStateFlow()

    /**
     * Both callbacks clear loading, so the screen leaves its loading state whether or not the
     * fetch succeeds; on failure minRadiusFeet keeps whatever value uiState already holds.
     */
    fun loadMinRadiusValue() {
        useCaseRunner(
            scope = viewModelScope,
            block = {
                remoteConfigActions.getMinGeofenceRadius()
            },
            onSuccess = { radiusMeters ->
                val radiusFeet = Utils.convertMetersToFeet(radiusMeters).toFloat()
                _uiState.value = _uiState.value.copy(
                    minRadiusFeet = radiusFeet,
                    loading = false
                )
            },
            onError = { error ->
                ArloLog.w(TAG, "getFamilyMembersUseCase error ${error.localizedMessage}")
                _uiState.value = _uiState.value.copy(loading = false)
            }
        )
    }

    fun checkHasFamilyMembers() {
        // A fresh use case is built on each call from the injected family and user repositories.
        val getFamilyMembersUseCase = GetFamilyMembersUseCase(familyActions, userActions)
        // hasFamilyMembers is written only on success, so after an error observers keep the
        // previous value, or see none if it was never set.
        useCaseRunner(
            scope = viewModelScope,
            block = {
                getFamilyMembersUseCase(GetFamilyMembersUseCase.Params())
            },
            onSuccess = {
                _hasFamilyMembers.value = it.isNotEmpty()
            },
            onError = { error ->
                ArloLog.w(TAG, "getFamilyMembersUseCase error ${error.localizedMessage}")
            })
    }

    fun addGeofence(
        address: String,
        latitude: Double,
        longitude: Double,
        name: String,
        radius: Double
    ) {
        // Without an active user or a single family id, the call returns silently: no request is
        // made and nothing is posted to locationId or error.
        val user = userActions.getActiveUser()
        if (user == null) {
            return
        }
        val familyId = user.singleFamilyId ?: return
        val geofenceEntity = GeofenceEntity(
            familyId = familyId, latitude = latitude, longitude = longitude, name = name,
            address = address, radius = radius
        )

        // Failures are routed to handleError, which decides what text, if any, reaches the error
        // event.
        val addGeofenceUseCase = AddGeofenceUseCase(geofenceActions, userActions)
        useCaseRunner(
            scope = viewModelScope,
            block = {
                addGeofenceUseCase(AddGeofenceUseCase.Params(geofenceEntity))
            },
            onSuccess = {
                if (it.isNullOrEmpty().not()) {
                    // Posting the id here is the signal that the place was created.
                    _locationId.value = it
                }
            },
            onError = ::handleError)
    }

    /**
     * Not a suspend function, so the lookup runs on whichever thread calls it.
     */
    fun getFullAddress(latitude: Double, longitude: Double): Address? {
        return geocodeProvider.getAddressFromLocation(latitude, longitude)
    }

    fun getSingleLineAddress(latitude: Double, longitude: Double): String {
        // A null result from the provider becomes an empty string, so callers never see null.
        return geocodeProvider.getSingleLineAddress(latitude, longitude).orEmpty()
    }

    @VisibleForTesting
    fun handleError(error: BaseException) {
        // Only ArloAPIError is handled; any other BaseException subtype is neither logged nor
        // posted to error.
        when (error) {
            is LocalizedDomainError.ArloAPIError -> {
                ArloLog.w(TAG, "Error ${error.localizedMessage}")

                // check if it's a place name in use error
                if (error.kind is ArloAPIErrorKind.EndpointError) {
                    // Inside this branch the kind has already been smart-cast to EndpointError,
                    // which is what allows errorCode to be read here.
                    if (error.kind.errorCode == ENDPOINT_ERROR_PLACE_NAME_EXISTS) {
                        _error.value = AppArchitecture.applicationContext.getString(R.string.error_edit_place_name_in_use)
                    } else {
                        _error.value = error.localizedMessage
                    }
                } else {
                    _error.value = error.localizedMessage
                }
            }
        }
    }
}
