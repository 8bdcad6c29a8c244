package com.lansalor.commonaccount;

import com.lansalor.commonaccount.Model.Mfa.MfaResponse;

/**
 * Result of an account recovery run by RecoveryModelArc, with the recovery mode it ran in.
 */
public interface AccountRecoveryHandlerListener
{
    /**
     * recoveryMode lets one listener tell runs in different modes apart.
     */
    void accountRecoverySuccess(MfaResponse response, int recoveryMode);

    void accountRecoveryFailed(MfaResponse response, int recoveryMode);
}
