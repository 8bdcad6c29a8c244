package com.lansalor.commonaccount;

/**
 * Told when a progress dialog outlives its time limit (see Util.apiTimeOutListener).
 */
public interface ApiTimeOutError
{
    /**
     * Called when the progress dialog's time limit has passed.
     */
    void apiTimeOutError();
}
