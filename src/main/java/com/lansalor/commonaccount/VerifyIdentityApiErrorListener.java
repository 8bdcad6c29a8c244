package com.lansalor.commonaccount;

/**
 * Receives the error text of a verification call that the hosting activity made for the verify
 * identity screen.
 */
public interface VerifyIdentityApiErrorListener
{
    /**
     * Called with the error text of a failed verification call.
     */
    void OnVerifyIdentityApiError(String errMsg);
}
