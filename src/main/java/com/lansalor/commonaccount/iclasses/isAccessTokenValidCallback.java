package com.lansalor.commonaccount.iclasses;

/**
 * Reports the token check result as a single boolean value.
 */
public interface isAccessTokenValidCallback
{
    void isValid(boolean isValidToken);
}
