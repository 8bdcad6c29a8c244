package com.lansalor.commonaccount.util

import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.Model.EnforceableMfaState
import com.lansalor.commonaccount.Model.OneCloud.Data

/**
 * Only the enforce and bypass states carry a visibility flag; disaster and error states always
 * hide the toggle.
 */
fun getToggleStateForEnforceableMfaState(state: EnforceableMfaState): Boolean {
    return when (state) {
        is EnforceableMfaState.EnforceMfaState -> state.isSettingsToggleStateVisible
        is EnforceableMfaState.BypassMfaState -> state.isSettingsToggleStateVisible
        is EnforceableMfaState.DisasterMfaState,
        is EnforceableMfaState.ErrorState -> false
    }
}

/**
 * This method checks user's mfa state setting to decide if a mfa setting should be hidden from the settings.
 *
 * @param data user to be tested
 */
fun isMfaSettingHidden(data: Data?): Boolean {
    // A null data or null mfaState yields false, so the setting is hidden only when the state is
    // explicitly "DISABLED" in any letter case.
    return (data?.mfaState.equals("DISABLED", ignoreCase = true))
}

/**
 * This method checks, when the feature flag is enabled, if the current user's MFA setup is pending.
 *
 * @param featureFlag whether the check should be made at all
 */
fun shouldAttemptMfaLoginDuringMigration(featureFlag: Boolean): Boolean {
    // With the flag off the user info is never read and the result is always false.
    if (featureFlag) {
        val cloudUserData = CommonAccountManager.getInstance().userInfo
        // A missing user or missing mfaSetup compares as not equal, so only an explicit "PENDING"
        // in any case returns true.
        return cloudUserData?.mfaSetup.equals("PENDING", ignoreCase = true)
    }

    return false
}
