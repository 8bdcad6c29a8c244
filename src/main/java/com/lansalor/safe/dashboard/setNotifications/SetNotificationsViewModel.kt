/*
 * Loads the family's members and saves per-location geofence notification settings. Each action
 * runs its use case through useCaseRunner in viewModelScope and publishes the outcome on a
 * LiveData. Results go to familyMembers or success. Every failure from either action goes through
 * handleError, which logs it and posts a user-facing string to error.
 */
package com.lansalor.safe.dashboard.setNotifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.FamilyMemberEntity
import com.lansalor.domain.usecases.family.FamilyNotificationEntity
import com.lansalor.domain.usecases.family.GetFamilyMembersUseCase
import com.lansalor.domain.usecases.geofencing.ConfigureFamilyGeofenceNotificationsUseCase
import com.lansalor.domain.usecases.geofencing.GeofenceActions
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseViewModel

/**
 * Each default argument is the repository's singleton, so other implementations can be passed in
 * place of them.
 */
class SetNotificationsViewModel(
    private val userActions: UserActions = UserRepo.getInstance(),
    private val familyActions: FamilyActions = FamilyRepo.getInstance(),
    private val geofenceActions: GeofenceActions = GeofenceRepo.getInstance()
) : BaseViewModel() {

    private val _familyMembers = MutableLiveData<List<FamilyMemberEntity>>()
    val familyMembers: LiveData<List<FamilyMemberEntity>> = _familyMembers

    /**
     * Only true is ever posted here, so a use-case result of false leaves observers with no change
     * at all.
     */
    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> = _success

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    fun loadFamilyMembers() {

        // A new use case is built on each call, and each call launches its own coroutine, so
        // overlapping loads are possible and whichever finishes last leaves its list in
        // familyMembers.
        val getFamilyMembersUseCase = GetFamilyMembersUseCase(familyActions, userActions)
        useCaseRunner(
            viewModelScope,
            block = suspend { getFamilyMembersUseCase(GetFamilyMembersUseCase.Params()) },
            onSuccess = {
                _familyMembers.value = it
            },
            onError = ::handleError
        )
    }

    /**
     * The location id and the notification list are passed unchanged into the use case's Params.
     */
    fun saveGeofenceConfigurations(locationId: String, familyNotifications: List<FamilyNotificationEntity>) {
        val configureFamilyGeofenceNotificationsUseCase = ConfigureFamilyGeofenceNotificationsUseCase(geofenceActions, userActions)
        useCaseRunner(
            viewModelScope,
            block = suspend { configureFamilyGeofenceNotificationsUseCase(ConfigureFamilyGeofenceNotificationsUseCase.Params(locationId, familyNotifications)) },
            onSuccess = { success -> if (success) _success.value = true },
            onError = ::handleError
        )
    }

    internal fun handleError(error: Throwable) {
        when (error) {
            is LocalizedDomainError.ArloAPIError -> {
                // Both branches log the same debug line and differ only in the text they post.
                ArloLog.d(TAG, "Error ${error.localizedMessage}")
                // The API error's message reaches the UI; any other Throwable is logged and
                // posted below with the generic error message.
                _error.value = error.localizedMessage
            }
            else -> {
                ArloLog.d(TAG, "Error ${error.localizedMessage}")
                // The fallback text comes from the application-wide context, not from any screen's
                // context.
                _error.value =
                    AppArchitecture.applicationContext.getString(R.string.dialog_generic_error_message)
            }
        }
    }
}
