/*
 * Runs one background check of the SDK's authentication and decides whether to call
 * GallevoImpl2.refreshAndSetupAsync. It authenticates with the stored configuration and device id,
 * then branches on the status. A refresh follows invalid keys that persist past a time window, a
 * deprovisioned user, or a motorcycle driver with collection disabled. Other errors are only
 * logged, and an OK status clears the failure timestamp, flushes logs and saves the response.
 * Every path after the cancellation check posts SdStopTask and reports SUCCESS.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoVehicleType;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.services.GallevoWorker;

import kotlinx.coroutines.Job;

/**
 * Poller to check if the application is still operational/valid and tearDown the application if it
 * is not.
 */
public final class KillSwitchPoller {
    private Context context;

    public KillSwitchPoller(Context context) {
        this.context = context;
    }

    public GallevoWorker.WorkerResult poll(Job jobParams) {
        GallevoLogger.log("KillSwitchPoller", "checkApplication",
                     "killSwitchPollerTask running");

        GallevoSharedPreferences sharedPreferences =
                GallevoSharedPreferences.getInstance(this.context);
        GallevoConfiguration properties = sharedPreferences.getGallevoConfiguration();

        String deviceId = DeviceIdProvider.getDeviceId(this.context);
        // Cancellation is checked only once, before the network call, and it is the only path that
        // returns FAILURE.
        if (jobParams.isCancelled()) {
            return GallevoWorker.WorkerResult.FAILURE;
        }

        GallevoAuthenticateResponse resp =
                SdkUtils.authenticate(this.context, properties, deviceId);

        if (resp.sdkAuthStatusCode == SdkInitStatus.INVALID_SDK_KEY) {
            long firstFailureTimestamp =
                    sharedPreferences.getFirstAuthenticationFailureTimestamp();
            // -1 means no recorded failure, so the first invalid-key result only stores the time.
            // A later one triggers the refresh once more than 72000000 ms have passed since then.
            // The timestamp is not reset here, so each later poll past the window triggers again.
            if (firstFailureTimestamp == -1) {
                sharedPreferences
                        .setFirstAuthenticationFailureTimestamp(Clock.currentTimeMillis());
            }
            else if (Clock.currentTimeMillis() - firstFailureTimestamp >
                    72000000L) {
                GallevoLogger.log("KillSwitchPoller",
                             "checkApplication",
                             "Tearing down SDK because of consecutive unauthorized attempt.");
                GallevoImpl2.refreshAndSetupAsync(this.context);
            }
        } else if (resp.sdkAuthStatusCode == SdkInitStatus.USER_DEPROVISIONED) {
            GallevoLogger
                    .log("KillSwitchPoller",
                       "checkApplication",
                       "Tearing down SDK because the user is deprovisioned.");
            GallevoImpl2.refreshAndSetupAsync(this.context);
        } else if (resp.sdkAuthStatusCode != SdkInitStatus.OK) {
            GallevoLogger.log("KillSwitchPoller",
                         "checkApplication",
                         resp.sdkAuthStatusCode + " error checking application validity");
        } else {
            SdkConfig sdkConfig = SdkConfigUtil.fromBinary(resp.sdkConfig);
            // Example: a MOTORCYCLE driver with collection disabled gives false and triggers the
            // refresh; any other vehicle type passes even when collection is disabled.
            boolean isCollectionEnabled = SdkConfigUtil.isCollectionEnabled(sdkConfig) ||
                    properties.getDriverAttributes().getVehicleType() != GallevoVehicleType.MOTORCYCLE;
            if (!isCollectionEnabled) {
                GallevoLogger.log("KillSwitchPoller",
                                 "checkApplication",
                                 "Tearing down SDK because the motorcycle feature is disabled");
                GallevoImpl2.refreshAndSetupAsync(this.context);
            } else {
                GallevoLogger.log("KillSwitchPoller",
                             "checkApplication",
                             "Application is still valid.");
                // Resetting to -1 restarts the invalid-key window after any valid authentication.
                sharedPreferences.setFirstAuthenticationFailureTimestamp(-1);
                SdkLogger.flushAllLogs();
                GallevoSharedPreferences.getInstance(this.context).saveAuthenticateResponse(resp);

                // Clear the current file log header of every log category.
                for (LogBufferLevel category : LogBufferLevel.values()) {
                    category.setCurrentFileLogHeader(null);
                }
            }
        }
        ZdHandlers.postWithContext(this.context, new SdStopTask());
        return GallevoWorker.WorkerResult.SUCCESS;
    }
}
