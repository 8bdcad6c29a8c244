/*
 * Reacts to the app's own package being replaced by re-validating the SDK on the ZdHandlers
 * thread, while goAsync keeps the broadcast alive. It tears the SDK down when the database reports
 * an unusable app intent service or fails the notification provider check. When the stored SDK
 * config is below the minimum version it restarts the trip service; otherwise it marks setup
 * complete. The PendingResult is finished from the task's execute method.
 */
package com.gallevo.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.internal.ScheduledTask;
import com.gallevo.sdk.internal.SdkConfigUtil;
import com.gallevo.sdk.internal.ZdHandlers;
import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.GallevoLogger;

/**
 * Receiver class to listen to app updates.
 */
public class GallevoPackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Other actions and a null intent are ignored before goAsync is called, so no
        // PendingResult is left open for them.
        if (intent != null && Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            final PendingResult pendingResult = goAsync();
            GallevoLogger.debugTagged("GallevoPackageReplacedReceiver", "onReceive", "Received package updated intent");
            ScheduledTask pkg_update_task = new ScheduledTask() {
                @Override
                public void run() {
                    // Set only after a successful service start in the version branch, which also
                    // means impl is non-null whenever this flag is read below.
                    boolean checkConfigOnStart = false;
                    Context applicationContext = context.getApplicationContext();
                    GallevoImpl2 impl = GallevoImpl2.getInstance(applicationContext);
                    if (impl != null) {
                        GallevoSharedPreferences database = impl.getDatabase();
                        if (!database.isAppIntentServiceValid()) {
                            GallevoLogger.error("GallevoPackageReplacedReceiver",
                                    "checkSdkConfigSchemaVersionAndSetupConnections",
                                    "Unable to instantiate GallevoBroadcastReceiver class. Tearing down the sdk.");
                            impl.teardownImpl(context);
                        } else if (!database.isNotificationProviderBroken(context)) {
                            GallevoLogger.error("GallevoPackageReplacedReceiver",
                                    "checkSdkConfigSchemaVersionAndSetupConnections",
                                    "Unable to instantiate GallevoNotificationProvider class. Tearing down the sdk.");
                            impl.teardownImpl(context);
                        } else if (!SdkConfigUtil.meetsMinVersion(database.getSdkConfig())) {
                            GallevoLogger.debugTagged("GallevoPackageReplacedReceiver",
                                    "checkSdkConfigSchemaVersionAndSetupConnections",
                                    "SdkConfig schema version invalid, starting trip service");
                            // Command 4 is the same one NoPowerLocationUpdateReceiver uses to
                            // start the service for a detected trip.
                            boolean started = impl.startPlatformService(context, 4);
                            if (!started) {
                                GallevoLogger.debugTagged("GallevoPackageReplacedReceiver",
                                        "checkSdkConfigSchemaVersionAndSetupConnections",
                                        "Failed to start the trip service on invalid config schema version");
                            } else {
                                checkConfigOnStart = true;
                            }
                        } else {
                            // Reached only when both class checks pass and the stored config meets
                            // the minimum version.
                            impl.onSetupComplete();
                        }
                    }
                    if (checkConfigOnStart) {
                        // Setup completes from the callback once the config store has been refreshed
                        impl.getDebugDataStore().refresh(new SdkStartCallback(applicationContext, context));
                    }
                }

                // Releases the broadcast held open by goAsync in onReceive.
                @Override
                public void execute() {
                    pendingResult.finish();
                }
            };
            // Posted with the original context; the task itself resolves the application context
            // before it looks up the SDK instance.
            ZdHandlers.postWithContext(context, pkg_update_task);
        }
    }
}
