/*
 * Changes one family member's tracking mode by resolving the active user's main family and running
 * the update use case on viewModelScope. It then publishes the Boolean result through
 * updateSuccessful. Failures are only logged, so observers hear nothing on error.
 */
package com.lansalor.safe.dashboard.trackingSettings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.family.FamilyMembersTrackingSettingEntity
import com.lansalor.domain.usecases.family.UpdateFamilyMemberTrackingUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

class TrackingSettingsViewModel : BaseViewModel() {

    /**
     * Only this class writes the value, and outside code sees it through the read-only
     * updateSuccessful.
     */
    private val _updateSuccessful = MutableLiveData<Boolean>()
    val updateSuccessful: LiveData<Boolean> = _updateSuccessful

    fun updateMemberTrackingSettings(memberId: String, isLiveTracking: Boolean) {
        // With no active user or no main family, the method returns without running the update or
        // posting any value.
        val user = UserRepo.getInstance().getActiveUser() ?: return
        val mainFamily = user.mainFamily ?: return
        val updateFamilyMemberTrackingUseCase = UpdateFamilyMemberTrackingUseCase(FamilyRepo.getInstance())
        // true maps to TrackingModeType.LIVE and false maps to MANUAL.
        val membersTrackingSettingEntity = FamilyMembersTrackingSettingEntity(
            if (isLiveTracking) TrackingModeType.LIVE else TrackingModeType.MANUAL
        )

        // Because the work runs on viewModelScope, a pending update is cancelled when the view
        // model is cleared.
        useCaseRunner<Boolean>(
            viewModelScope,
            {
                val params = UpdateFamilyMemberTrackingUseCase.Params(
                    mainFamily.familyId,
                    memberId,
                    membersTrackingSettingEntity
                )
                // The use case is called directly, and its Boolean result is what onSuccess logs
                // and posts.
                updateFamilyMemberTrackingUseCase(params)
            },
            onSuccess = {
                ArloLog.d(TAG, "update member successfully $it")
                _updateSuccessful.value = it
            },
            onError = {
                ArloLog.d(TAG, "updateMemberTrackingSettings $it")
            }
        )
    }
}
