/*
 * Compares the current thread's Looper.myLooper() by identity against an expected looper. A thread
 * without a looper has a null myLooper, so it matches a null expected looper in assertOnLooper and
 * counts as a clash with one in assertNotOnLooper.
 */
package com.gallevo.sdk.internal;

import android.os.Looper;

public final class ThreadAssertions {
    public static void assertOnMainThread() {
        // Thread.currentThread() is never null, so this always checks against ZdHandlers's
        // looper.
        if (Thread.currentThread() != null) {
            assertOnLooper(ZdHandlers.getLooper());
        }
    }

    // The assertion error is only built, never thrown.
    public static void assertNotOnLooper(Looper looper) {
        Looper myLooper = Looper.myLooper();
        if (myLooper == looper) {
            // The message names the current and expected looper threads, printing null for a
            // missing looper.
            new AssertionError(String.format("Running on unexpected looper thread: %s when expecting %s", new Object[]{myLooper == null ? "null" : myLooper.getThread().getName(), looper != null ? looper.getThread().getName() : "null"}));
        }
    }

    public static void assertOnLooper(Looper looper) {
        if (Thread.currentThread() != null) {
            Looper myLooper = Looper.myLooper();
            if (myLooper != looper) {
                new AssertionError(String.format("Running on unexpected looper thread: %s when expecting %s", new Object[]{myLooper == null ? "null" : myLooper.getThread().getName(), looper != null ? looper.getThread().getName() : "null"}));
            }
        }
    }
}
