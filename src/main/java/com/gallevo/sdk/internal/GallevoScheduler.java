/*
 * Only writes the given reason to the debug log under the scheduler tag.
 */
package com.gallevo.sdk.internal;

public final class GallevoScheduler {
    public static void cancelAll(String reason) {
        GallevoLogger.debugTagged("GallevoScheduler", "cancelAll",
                reason);
    }
}
