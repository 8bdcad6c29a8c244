package com.lansalor.commonaccount.Model

import com.lansalor.commonaccount.Model.OneCloud.Data

//TODO: Add validation on input params
sealed class EnforceableMfaState {

    enum class MfaSetupStates {
        PENDING,
        NOT_REQUIRED,
        COMPLETED
    }

    class BypassMfaState(val isSettingsToggleStateVisible: Boolean) : EnforceableMfaState()

    /**
     * Reached when the account's mfaState is "DISABLED"
     * */
    object DisasterMfaState : EnforceableMfaState()

    class EnforceMfaState(val isSettingsToggleStateVisible: Boolean) : EnforceableMfaState()

    object ErrorState : EnforceableMfaState()

    companion object {

        /**
         * @param data account data holding mfaState, mfaSetup and mfa
         * @return Disaster state when mfa is disabled,
         * Enforce MFA state when setup is pending,
         * Bypass state when setup is not required or completed
         *
         * (*Note: invalid state, i.e. all else)
         */
        fun createEnforceableMfaState(data: Data?): EnforceableMfaState {
            return when {
                (data?.mfaState == "DISABLED") -> DisasterMfaState
                // Comparison is against the enum name, so mfaSetup must match "PENDING" exactly,
                // case included.
                data?.mfaSetup == MfaSetupStates.PENDING.name -> EnforceMfaState(true)
                data?.mfaSetup in listOf(
                    MfaSetupStates.NOT_REQUIRED.name,
                    MfaSetupStates.COMPLETED.name
                ) -> when (data?.mfa) {
                    true -> BypassMfaState(false)   //i.e. 2-Step Verification enabled
                    false -> BypassMfaState(true)  // i.e. 2-Step Verification disabled
                    else -> ErrorState  // backend data error case
                }
                else -> ErrorState
            }
        }

    }
}
