/*
 * Callback that reports whether response parsing succeeded, or gives an error message when it
 * failed.
 */
package com.lansalor.commonaccount;

public interface handleResponseParsingListener
{
    void onSuccess();
    void onFailure(String error);
}
