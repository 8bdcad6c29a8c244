/*
 * Completes SDK setup using the contexts held by an SdkStartCallback. If no vehicle manager exists
 * afterwards, it stops or resets the trip service through the callback's context.
 */
package com.gallevo.sdk.receiver;

import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.GallevoServiceManager;

final class ConfigCheckTask implements Runnable {

    final SdkStartCallback callback;

    ConfigCheckTask(SdkStartCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        GallevoImpl2 impl = GallevoImpl2.getInstance(callback.appContext);
        impl.onSetupComplete();

        if (impl.getVehicleManager() == null) {
            GallevoServiceManager.stopOrResetTripService(callback.context);
        }
    }
}
