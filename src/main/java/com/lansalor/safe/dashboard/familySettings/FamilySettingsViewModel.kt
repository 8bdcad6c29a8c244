/*
 * Backs a family settings screen: it loads and updates geofence notification configurations and
 * runs family membership actions (resend invite, change a member's permission, remove a member,
 * leave, cancel an invite). Each public method builds a fresh use case over the injected
 * FamilyActions, GeofenceActions or UserActions. It then hands that use case to useCaseRunner on
 * viewModelScope with success and error callbacks. Results reach observers through three LiveData
 * streams: the geofence configuration list, SettingsChange outcomes and error strings. Membership
 * actions turn a true result into a specific success event and a false result or exception into a
 * failure event, except that leaveFamily sends its exception message to error.
 */
package com.lansalor.safe.dashboard.familySettings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.family.CancelFamilyMemberInviteUseCase
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.FamilyMemberPermissionEntity
import com.lansalor.domain.usecases.family.InviteFamilyMemberUseCase
import com.lansalor.domain.usecases.family.LeaveFamilyUseCase
import com.lansalor.domain.usecases.family.RemoveFamilyMemberUseCase
import com.lansalor.domain.usecases.family.UpdateFamilyMemberPermissionUseCase
import com.lansalor.domain.usecases.geofencing.ConfigureGeofenceNotificationsUseCase
import com.lansalor.domain.usecases.geofencing.GeofenceActions
import com.lansalor.domain.usecases.geofencing.GeofenceConfigurationEntity
import com.lansalor.domain.usecases.geofencing.GetGeofenceConfigurationsUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

/**
 * Each dependency defaults to the matching repository's getInstance() result, so callers may pass
 * other implementations of the same interfaces.
 */
class FamilySettingsViewModel(
    private val familyActions: FamilyActions = FamilyRepo.getInstance(),
    private val geofenceActions: GeofenceActions = GeofenceRepo.getInstance(),
    private val userActions: UserActions = UserRepo.getInstance()
) : BaseViewModel() {

    /**
     * Holds the last successfully loaded list; a failed load leaves the previous value, or none,
     * in place.
     */
    private val _geofenceConfigurations = MutableLiveData<List<GeofenceConfigurationEntity>>()
    val geofenceConfigurations: LiveData<List<GeofenceConfigurationEntity>>
        get() = _geofenceConfigurations

    /**
     * Every membership method posts its outcome here, except leaveFamily, which sends exceptions
     * to _error instead.
     */
    private val _settingsChangeEvent = SingleLiveEvent<SettingsChange>()
    val settingsChangeEvent: LiveData<SettingsChange>
        get() = _settingsChangeEvent

    /**
     * Only leaveFamily's error callback writes to this stream, using the exception's
     * localizedMessage.
     */
    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String>
        get() = _error

    /**
     * The single familyId is wrapped in a one-element list because the use case's Params takes a
     * list of family ids.
     */
    fun loadGeofenceConfigurations(familyId: String, userId: String) {
        val getGeofenceConfigurationsUseCase = GetGeofenceConfigurationsUseCase(geofenceActions)
        useCaseRunner(
            viewModelScope,
            { getGeofenceConfigurationsUseCase(GetGeofenceConfigurationsUseCase.Params(arrayListOf(familyId), userId)) },
            onSuccess = {
                _geofenceConfigurations.value = if (it.isNotEmpty()) {
                    it
                } else {
                    listOf()
                }
            },
            onError = { ArloLog.d(TAG, "loadGeofenceConfigurations $it") }
        )
    }

    /**
     * Observers get no feedback here: both success and failure are only logged, and the UI keeps
     * whatever state it already shows.
     */
    fun updateGeofenceConfiguration(geofenceConfigurationEntity: GeofenceConfigurationEntity) {
        val configureGeofenceNotificationsUseCase = ConfigureGeofenceNotificationsUseCase(geofenceActions)
        useCaseRunner(
            viewModelScope,
            { configureGeofenceNotificationsUseCase(ConfigureGeofenceNotificationsUseCase.Params(geofenceConfigurationEntity)) },
            onSuccess = {
                ArloLog.d(TAG, "updateLocationSettings success")
            },
            onError = { ArloLog.w(TAG, "updateLocationSettings $it") }
        )
    }

    fun resendFamilyInvite(contactEntity: ContactEntity) {
        // The family comes from the active user's mainFamily, not from a parameter; with no active
        // user or no mainFamily, nothing runs and no event is posted.
        val activeUser = userActions.getActiveUser()
        activeUser?.mainFamily?.let {
            val inviteFamilyMemberUseCase = InviteFamilyMemberUseCase(familyActions)
            useCaseRunner(
                viewModelScope,
                { inviteFamilyMemberUseCase(InviteFamilyMemberUseCase.Params(it.familyId, contactEntity)) },
                onSuccess = {
                    ArloLog.d(TAG, "Resend invite successful $it")
                    if (it) {
                        // A true result from the invite use case means the invite was sent again;
                        // false posts the same generic failure as an exception does.
                        _settingsChangeEvent.value = SettingsChange.ResentInvite
                    } else {
                        _settingsChangeEvent.value = SettingsChange.ChangeFailed
                    }
                },
                onError = {
                    ArloLog.w(TAG, "resendFamilyInvite $it")
                    _settingsChangeEvent.value = SettingsChange.ChangeFailed
                })
        }
    }

    fun updateFamilyMemberPermission(
        familyId: String,
        memberId: String,
        memberPermission: String
    ) {
        // The raw permission string is wrapped in FamilyMemberPermissionEntity, which the use case
        // Params expects, before any call is made.
        val entity = FamilyMemberPermissionEntity(memberPermission)
        val updatePermissionUseCase = UpdateFamilyMemberPermissionUseCase(familyActions)
        useCaseRunner(
            viewModelScope,
            { updatePermissionUseCase(UpdateFamilyMemberPermissionUseCase.Params(familyId, memberId, entity)) },
            onSuccess = {
                ArloLog.d(TAG, "updateFamilyMemberPermission successful $it")
                if (it) {
                    // Permission changes report through their own success and failure events
                    // rather than the generic ChangeFailed, so the UI can tell them apart.
                    _settingsChangeEvent.value = SettingsChange.UpdatedAdminPermissions
                } else {
                    _settingsChangeEvent.value = SettingsChange.UpdateAdminPermissionsFailed
                }
            },
            onError = {
                ArloLog.e(TAG, "updateFamilyMemberPermission", it)
                _settingsChangeEvent.value = SettingsChange.UpdateAdminPermissionsFailed
            }
        )
    }

    fun removeFamilyMember(familyId: String, memberId: String) {
        val removeFamilyMemberUseCase = RemoveFamilyMemberUseCase(familyActions)
        useCaseRunner(
            viewModelScope,
            { removeFamilyMemberUseCase(RemoveFamilyMemberUseCase.Params(familyId, memberId)) },
            onSuccess = {
                if (it) {
                    // Only a true result counts as removal; false and exceptions both post
                    // ChangeFailed.
                    _settingsChangeEvent.value = SettingsChange.RemovedUser
                } else {
                    _settingsChangeEvent.value = SettingsChange.ChangeFailed
                }
            },
            onError = {
                ArloLog.w(TAG, "removeFamilyMember $it")
                _settingsChangeEvent.value = SettingsChange.ChangeFailed
            }
        )
    }

    /**
     * The active user's singleFamilyId is cleared only when the call returns true; a false result
     * keeps it and posts ChangeFailed.
     */
    fun leaveFamily(familyId: String) {
        // Unlike the other membership actions, an exception here goes to _error rather than
        // posting a SettingsChange.
        val leaveFamilyUseCase = LeaveFamilyUseCase(familyActions)
        useCaseRunner(
            viewModelScope,
            { leaveFamilyUseCase(LeaveFamilyUseCase.Params(familyId)) },
            onSuccess = {
                if (it) {
                    // The user is cleared before LeftFamily is posted, so an observer that reads
                    // the active user on that event already sees singleFamilyId as null.
                    userActions.getActiveUser()?.singleFamilyId = null
                    _settingsChangeEvent.value = SettingsChange.LeftFamily
                } else {
                    _settingsChangeEvent.value = SettingsChange.ChangeFailed
                }
            },
            onError = {
                ArloLog.d(TAG, "leaveFamily $it")
                _error.value = it.localizedMessage
            }
        )
    }

    /**
     * The pending invite is identified by familyId plus the invitee's phone string, with no
     * contact entity involved.
     */
    fun cancelFamilyInvite(familyId: String, phone: String) {
        val cancelInviteUseCase = CancelFamilyMemberInviteUseCase(familyActions)
        useCaseRunner(
            viewModelScope,
            { cancelInviteUseCase(CancelFamilyMemberInviteUseCase.Params(familyId, phone)) },
            onSuccess = {
                if (it) {
                    // True posts CancelledInvite; false and exceptions both post the generic
                    // ChangeFailed.
                    _settingsChangeEvent.value = SettingsChange.CancelledInvite
                } else {
                    _settingsChangeEvent.value = SettingsChange.ChangeFailed
                }
            },
            onError = {
                ArloLog.d(TAG, "cancelInviteUseCase $it")
                _settingsChangeEvent.value = SettingsChange.ChangeFailed
            }
        )
    }
}
