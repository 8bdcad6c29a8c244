/*
 * Marks a trial-start popup as viewed by sending an engagements update that clears one flag, then
 * returns the Boolean result from userActions.
 */
package com.lansalor.domain.usecases.user.subscription

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class SetTrialStartViewedUseCase(val userActions: UserActions) : BaseUseCase<SetTrialStartViewedUseCase.Params, Boolean>() {

    data class Params(
        val trialStartType: String
    )

    enum class TrialStartType(name: String) {
        TRIAL("trial"), BLE_1_YEAR("ble_1_year")
    }

    override suspend fun run(params: Params): Boolean {
        // Matches on the enum constant names (TrialStartType.TRIAL.name is "TRIAL"), not the
        // lowercase strings; any other value, including "trial", clears the start-popup flag as
        // TRIAL does.
        val updateEntity = when (params.trialStartType) {
            "TRIAL" -> UpdateSubscriptionEngagementsEntity(
                safeTrialPlanStartPopup = false
            )
            "BLE_1_YEAR" -> UpdateSubscriptionEngagementsEntity(
                bleSafe1YrFamilyTrialPopup = false
            )
            else -> UpdateSubscriptionEngagementsEntity(
                safeTrialPlanStartPopup = false
            )
        }
        return userActions.updateSubscriptionEngagements(updateEntity)
    }
}
