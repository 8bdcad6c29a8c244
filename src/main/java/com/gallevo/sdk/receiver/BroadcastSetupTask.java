/*
 * Handles a receiver's intent on the ZdHandlers thread when a partial trip is stored. It makes
 * sure SDK startup has been dispatched, runs the settings check and tries to resume the partial
 * trip. Only when that resume succeeds does it restart sensors and services, work out whether
 * tracking exists and whether the active trip was auto-started, and pass both to the receiver's
 * handleIntentFiltered. Otherwise the intent is dropped.
 */
package com.gallevo.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.internal.AndroidApiHelper;
import com.gallevo.sdk.internal.SdkDispatcher;
import com.gallevo.sdk.internal.PartialTripFixer;
import com.gallevo.sdk.internal.ScheduledTask;
import com.gallevo.sdk.internal.GallevoImpl2;

final class BroadcastSetupTask implements ScheduledTask {
    final Context appContext;
    final Intent intent;
    final BaseSetupReceiver receiver;

    BroadcastSetupTask(BaseSetupReceiver receiver,
                       Context appContext, Intent intent) {
        this.receiver = receiver;
        this.appContext = appContext;
        this.intent = intent;
    }

    /**
     * Unlike the task built in BaseSetupReceiver.onReceive, this task holds no PendingResult, so
     * there is nothing to finish here.
     */
    @Override
    public void execute() {
        // Do nothing
    }

    @Override
    public void run() {
        BaseSetupReceiver reciever = this.receiver;
        Context appContext = this.appContext;
        Intent intent = this.intent;

        if (SdkDispatcher.isNotInitialized()) {
            SdkDispatcher.dispatchStartup(appContext);
        }
        GallevoImpl2 impl = GallevoImpl2.getInstance(appContext);
        impl.getSettingsProvider().maybeExecuteCompleteSettingsCheck(appContext, null);
        if (PartialTripFixer.resumePartialTripOnStart(appContext)) {
            impl = GallevoImpl2.getInstance(appContext);
            if (impl != null) {
                impl.getSensorManager().resumeIfPermitted(appContext);
                if (impl.getVehicleManager() == null) {
                    impl.start();
                }
                impl.startServices();
            }
            GallevoSharedPreferences database = GallevoSharedPreferences.getInstance(appContext);
            boolean isSdkRunning = reciever.isSdkRunning(appContext);
            // Because && binds tighter than ?:, this is true when the mode is AUTO_OFF, fine
            // location is granted and a partial trip exists. In every other case it takes the
            // value of isSdkRunning.
            boolean trackingExists = database.getDriveDetectionMode()
                    == GallevoDriveDetectionMode.AUTO_OFF
                    && AndroidApiHelper.hasFineLocationPermission(appContext)
                    && database.isPartialTripExists() ? true : isSdkRunning;
            impl = GallevoImpl2.peekInstance();
            reciever.handleIntentFiltered(appContext, intent,
                    trackingExists,
                    impl != null
                            && impl.getVehicleManager() != null
                            && impl.getVehicleManager().getActiveTrip() != null
                            && impl.getVehicleManager().getActiveTrip().trip.isAutoStart());
        }
    }
}
