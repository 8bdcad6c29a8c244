package com.gallevo.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.internal.ScheduledTask;
import com.gallevo.sdk.internal.SdkConfigUtil;
import com.gallevo.sdk.internal.ZdHandlers;
import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.GallevoServiceManager;

/**
 * Base class for intent receivers that set up gallevo in the background and process the
 * intents.
 */

public abstract class BaseSetupReceiver extends BroadcastReceiver {

    /**
     * The answer depends on the calling thread. On the handler thread it checks for a vehicle
     * manager, and on any other thread it uses the service-started flag.
     */
    protected final boolean isSdkRunning(Context context) {
        boolean isTrackingStarted;
        if (Looper.myLooper() == ZdHandlers.getLooper()) {
            // Called on the handler thread.
            GallevoImpl2 impl = GallevoImpl2.getInstance(context);
            isTrackingStarted = impl != null && impl.getVehicleManager() != null;
        } else {
            // Called on another thread, fall back to the service state.
            isTrackingStarted = GallevoServiceManager.isServiceStarted();
        }
        return isTrackingStarted;
    }

    /**
     * This function does any additional processing and main processing of the intent. It is
     * called after the SDK is setup.
     * @param context The current application context
     * @param intent This is the new intent to be processed
     * @param trackingExists Is the SDK tracking in progress
     * @param isAuto Whether the current trip was started automatically
     */
    protected abstract void handleIntentFiltered(Context context, Intent intent,
                                                 boolean trackingExists, boolean isAuto);

    /**
     * This function does any additional processing and main processing of the intent.
     * @param context The current application context
     * @param intent This is the new intent to be processed
     */
    protected abstract void handleIntent(Context context, Intent intent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        ScheduledTask receiver_task;
        // goAsync keeps the receiver alive past onReceive. The result is finished in execute(),
        // once the submitted task completes.
        final PendingResult result = goAsync();
        final Context appContext = context.getApplicationContext();
        final BaseSetupReceiver receiver = this;
        receiver_task = new ScheduledTask() {
            @Override
            public void run() {
                Context applicationContext = appContext.getApplicationContext();
                GallevoSharedPreferences database = GallevoSharedPreferences.getInstance(appContext);
                // Nothing is handled when the stored config is below the minimum schema version,
                // though the async result is still finished.
                if (SdkConfigUtil.meetsMinVersion(database.getSdkConfig())) {
                    // With a partial trip present, setup runs first and then handleIntentFiltered.
                    // Otherwise service start is posted and handleIntent is called directly on
                    // this executor thread.
                    if (database.isPartialTripExists()) {
                        ZdHandlers.postWithContext(appContext, new BroadcastSetupTask(receiver, applicationContext, intent));
                    } else {
                        ZdHandlers.postWithContext(appContext, new ServiceStartTask(receiver, appContext, applicationContext));
                        receiver.handleIntent(applicationContext, intent);
                    }

                    // Exact class comparison is used, so subclasses of these receivers send no
                    // analytics trigger.
                    if (receiver.getClass() == HmsActivityReceiver.class || receiver.getClass() == UserActivityReceiver.class) {
                        ZdHandlers.postWithContext(appContext, new ActivityRecognitionTask(appContext));
                    } else if (receiver.getClass() == GeofenceReceiver.class) {
                        ZdHandlers.postWithContext(appContext, new GeofenceBreachTask(appContext));
                    }
                }
            }

            @Override
            public void execute() {
                result.finish();
            }
        };
        ZdHandlers.postWithContext(appContext, receiver_task);
    }
}
