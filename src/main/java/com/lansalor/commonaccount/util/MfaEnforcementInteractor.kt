package com.lansalor.commonaccount.util

import com.lansalor.commonaccount.Model.EnforceableMfaState
import com.lansalor.commonaccount.Model.OneCloud.Data
import com.lansalor.logger.ArloLog

/**
 * Interactor responsible for the determination that the user MFA state is enforced, bypassed, or
 * is in a disaster state where MFA is dropped.
 *
 * Additionally logs an error if there's bad data received whilst determining MFA state.
 */
class MfaEnforcementInteractor(
  private val data: Data?,
  private val callback: (isEnforced: Boolean) -> Unit,
  private val onErrorCallback: () -> Unit
) {

  /**
   * Exactly one callback runs per call; a disaster state is reported the same as a bypass, with
   * false.
   */
  fun invoke() {
    val state = EnforceableMfaState.createEnforceableMfaState(data)
    when (state) {
      is EnforceableMfaState.EnforceMfaState -> callback(true)
      is EnforceableMfaState.BypassMfaState -> callback(false)
      is EnforceableMfaState.DisasterMfaState -> callback(false)
      is EnforceableMfaState.ErrorState -> {
        val mfa = data?.mfa
        val mfaSetup = data?.mfaSetup
        ArloLog.e(
          MfaEnforcementInteractor::class.java.simpleName,
          "MFA enforcement state error with mfa value $mfa and mfaSetup value $mfaSetup"
        )
        // In the error case the onErrorCallback runs after logging, and callback is not called.
        onErrorCallback()
      }
    }
  }

}
