package com.lansalor.commonaccount;

/**
 * Reports the token check result as a boolean value, or the error that kept it from being checked.
 */
public interface isAccessTokenValidCallback
{
    void isValid(boolean isValidToken);

    void onError(String errorMessage);
}
