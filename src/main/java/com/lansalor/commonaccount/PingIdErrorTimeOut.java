package com.lansalor.commonaccount;

/**
 * Told when the MFA SDK has not answered within the progress dialog's time limit (see
 * Util.pingIdErrorTimeOutListener).
 */
public interface PingIdErrorTimeOut
{
    /**
     * Called when the time limit passes without an answer from the SDK.
     */
    void pingIdErrorTimeOut();
}
