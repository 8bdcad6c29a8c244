/*
 * Runs on BaseSetupReceiver's path for when no partial trip is stored. It ensures SDK startup has
 * been dispatched and starts the trip service with command 5 when the service manager is enabled.
 * It then runs the settings check and resumes sensors, starting the SDK and its services for the
 * second context.
 */
package com.gallevo.sdk.receiver;

import android.content.Context;

import com.gallevo.sdk.internal.SdkDispatcher;
import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.GallevoLogger;
import com.gallevo.sdk.internal.GallevoServiceManager;

final class ServiceStartTask implements Runnable {
    final BaseSetupReceiver receiver;
    final Context context;
    final Context appContext;

    ServiceStartTask(BaseSetupReceiver receiver,
                     Context context, Context appContext) {
        this.receiver = receiver;
        this.context = context;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        if (SdkDispatcher.isNotInitialized()) {
            SdkDispatcher.dispatchStartup(context);
        }
        boolean started;
        // impl may be null when no instance exists for this context; its calls are skipped then.
        GallevoImpl2 impl = GallevoImpl2.getInstance(context);
        // A failed start is only logged; the settings check and the appContext steps below still
        // run.
        if (impl != null && GallevoServiceManager.isEnabled()) {
            started = impl.startPlatformService(context, 5);
            if (!started) {
                GallevoLogger.debugTagged("BaseSetupReceiver$3", "run",
                        "Failed to start the trip service with command 5");
            }
        }
        if (impl != null) {
            impl.getSettingsProvider().maybeExecuteCompleteSettingsCheck(context, null);
        }
        // BaseSetupReceiver passes application contexts for both fields; this instance is looked
        // up and null-checked independently of impl.
        GallevoImpl2 appImpl = GallevoImpl2.getInstance(appContext);
        if (appImpl != null) {
            appImpl.getSensorManager().resumeIfPermitted(appContext);
            // start() runs only when no vehicle manager exists, while startServices() is called
            // either way.
            if (appImpl.getVehicleManager() == null) {
                appImpl.start();
            }
            appImpl.startServices();
        }
    }
}
