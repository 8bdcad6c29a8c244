/*
 * Loads the geofences of the active user's single family and publishes the outcome as a StateFlow
 * that starts at Empty. getMyPlaces reads the user synchronously, then runs GetGeofencesUseCase
 * through useCaseRunner in viewModelScope, and success or handleError sets the next state through
 * newState.
 */
package com.lansalor.safe.dashboard.managePlaces

import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.geofencing.GeofenceActions
import com.lansalor.domain.usecases.geofencing.GetGeofencesUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ManagePlacesViewModel(
    private val userActions: UserActions = UserRepo.getInstance(),
    private val geofenceActions: GeofenceActions = GeofenceRepo.getInstance()
): BaseViewModel() {

    private val _uiState = MutableStateFlow<ManagePlacesUiState>(ManagePlacesUiState.Empty)
    val uiState: StateFlow<ManagePlacesUiState> = _uiState.asStateFlow()

    /**
     * Derives the next state from the current one; the read and the write are separate steps, not
     * one atomic update.
     */
    private fun newState(stateCopy: (ManagePlacesUiState) -> ManagePlacesUiState) {
        val state = _uiState.value
        _uiState.value = stateCopy(state)
    }

    fun getMyPlaces() {
        val activeUser = userActions.getActiveUser()

        activeUser?.singleFamilyId?.let {
            val getGeofencesUseCase = GetGeofencesUseCase(geofenceActions)
            // The use case takes a list of family ids, and here it always gets exactly one, the
            // active user's.
            useCaseRunner(
                scope = viewModelScope,
                block = {
                    getGeofencesUseCase(GetGeofencesUseCase.Params(arrayListOf(it)))
                },
                onSuccess = { list ->
                    newState { if (list.isEmpty()) ManagePlacesUiState.Empty else ManagePlacesUiState.HasData(list) }
                },
                onError = ::handleError
            )
        } ?: run {
            // No active user or family: nothing to load
            newState { ManagePlacesUiState.Empty }
        }
    }

    private fun handleError(error: Throwable) {
        // Only API errors show a message on screen; any other throwable resets to Empty without
        // logging.
        if (error is LocalizedDomainError.ArloAPIError) {
            ArloLog.d(getTAG(this), "Error " + error.localizedMessage)
            newState { ManagePlacesUiState.Error(error.localizedMessage ?: "") }
            return
        }
        newState { ManagePlacesUiState.Empty }
    }

}
