/*
 * Builds an enforceable MFA state from the user data and, when invoked, passes that state's
 * settings-toggle value to the callback.
 */
package com.lansalor.commonaccount.util

import com.lansalor.commonaccount.Model.EnforceableMfaState
import com.lansalor.commonaccount.Model.OneCloud.Data

class MfaEnforcementToggleStateInteractor(private val data: Data?, private val callback: (Boolean) -> Unit) {

    operator fun invoke() = with(EnforceableMfaState.createEnforceableMfaState(data)) {
        callback(getToggleStateForEnforceableMfaState(this))
    }
}
