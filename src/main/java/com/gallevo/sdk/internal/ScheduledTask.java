/*
 * Runnable that also declares an execute method for implementers to supply.
 */
package com.gallevo.sdk.internal;

public interface ScheduledTask extends Runnable {
    void execute();
}
