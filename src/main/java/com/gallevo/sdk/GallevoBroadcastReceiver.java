package com.gallevo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.TripEventType;
import com.gallevo.sdk.internal.Clock;
import com.gallevo.sdk.internal.CallbackType;
import com.gallevo.sdk.internal.DriveInfoMap;
import com.gallevo.sdk.internal.MockDriveSdk;
import com.gallevo.sdk.internal.ZdHandlers;
import com.gallevo.sdk.internal.GallevoLogger;
import com.gallevo.sdk.services.TripService;

/**
 * Receiver for Gallevo callback broadcasts, such as drive start, drive end and accidents.
 * Implement a subclass in your app and register it in the AndroidManifest.xml.
 */
public abstract class GallevoBroadcastReceiver extends BroadcastReceiver {
    /**
     * Dispatches the intent to the matching Gallevo callback.
     *
     * @param context {@link Context}
     * @param intent Intent which needs to be dispatched
     * @return false if the info of an ended or analyzed drive could not be loaded, true otherwise
     */
    private boolean dispatchIntent(Context context, Intent intent) {

        DriveStartInfo driveStartInfo;
        // Each branch compares the action again inside, so the inner else branches that set the
        // value to null are never taken. The value is null only when the "data" extra is missing.
        if ("com.gallevo.sdk.drive_start".equals(intent.getAction())) {
            if ("com.gallevo.sdk.drive_start".equals(intent.getAction())) {
                driveStartInfo =
                        intent.getParcelableExtra("data");
            } else {
                driveStartInfo = null;
            }
            if (driveStartInfo != null) {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "Invoking onDriveStart");
                onDriveStart(context, driveStartInfo);
            } else {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "DriveStartInfo is null");
            }
            // Returns true even when the payload is missing, so the follow-up task in onReceive is
            // still posted.
            return true;
        } else if ("com.gallevo.sdk.drive_end".equals(intent.getAction())) {
            final long driveId =
                    intent.getLongExtra("data", -1L);
            final String driverId =
                    intent.getStringExtra("driver_id");

            EstimatedDriveInfo driveEndInfo;
            // Drive info for a drive end is loaded from DriveInfoStore using the driver id, not
            // taken from the intent.
            driveEndInfo = (EstimatedDriveInfo) DriveInfoMap.DriveInfoStore.getDriveInfo(
                    driveId, driverId, TripEventType.TRIP_END);

            if (driveEndInfo != null) {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "Invoking onDriveEnd for driveId: " + driveEndInfo.driveId);
                // Score, event ratings and vehicle tagging are not reported at drive end
                driveEndInfo.score.gallevoScore = -1;
                driveEndInfo.eventRatings = new GallevoEventRatings();
                driveEndInfo.vehicleTaggingDetails = null;
                onDriveEnd(context, driveEndInfo);
                return true;
            } else {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "DriveEndInfo is null");
                // Returning false stops onReceive from posting the DriveEventTask for this
                // broadcast.
                return false;
            }
        } else if ("com.gallevo.sdk.drive_analyzed".equals(intent.getAction())) {
            final long driveId =
                    intent.getLongExtra("data", -1L);
            final String driverId =
                    intent.getStringExtra("driver_id");

            AnalyzedDriveInfo driveAnalyzedInfo;
            driveAnalyzedInfo = (AnalyzedDriveInfo) DriveInfoMap.DriveInfoStore.getDriveInfo(
                    driveId, driverId, TripEventType.TRIP_ANALYZED);

            if (driveAnalyzedInfo != null) {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "Invoking onDriveAnalyzed for driveId: " + driveAnalyzedInfo.driveId);
                onDriveAnalyzed(context, driveAnalyzedInfo);
                return true;
            } else {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "DriveAnalyzedInfo is null");
                // Returning false skips the DriveEventTask, just as a missing drive end does.
                return false;
            }
        } else if ("com.gallevo.sdk.drive_resume".equals(intent.getAction())) {
            DriveResumeInfo driveResumeInfo;
            if ("com.gallevo.sdk.drive_resume".equals(intent.getAction())) {
                driveResumeInfo =
                        intent.getParcelableExtra("data");
            } else {
                driveResumeInfo = null;
            }
            if (driveResumeInfo != null) {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "Invoking onDriveResume");
                onDriveResume(context, driveResumeInfo);
            } else {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "DriveResumeInfo is null");
            }
            return true;
        } else if ("com.gallevo.sdk.accident".equals(intent.getAction())) {
            AccidentInfo accidentInfo;
            if ("com.gallevo.sdk.accident".equals(intent.getAction())) {
                accidentInfo =
                        intent.getParcelableExtra("data");
            } else {
                accidentInfo = null;
            }
            if (accidentInfo != null) {
                // The first callback of an accident is the potential accident
                final boolean isPotentialAccident =
                        "com.gallevo.sdk.accident".equals(intent.getAction())
                                && CallbackType.getCallbackType(intent.getIntExtra("accident_callback_key", -1)) == CallbackType.FIRST;
                if (isPotentialAccident) {
                    GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "Invoking onPotentialAccident");
                    onPotentialAccident(context, accidentInfo);
                } else {
                    GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "Invoking onAccident");
                    onAccident(context, accidentInfo);
                }
            } else {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "AccidentInfo is null");
            }
            return true;
        } else if ("com.gallevo.sdk.refresh_business_hours".equals(intent.getAction())) {
            GallevoShiftDetail gallevoShiftDetail;
            if ("com.gallevo.sdk.refresh_business_hours".equals(intent.getAction())) {
                gallevoShiftDetail =
                        intent.getParcelableExtra("data");
            } else {
                gallevoShiftDetail = null;
            }
            if (gallevoShiftDetail != null) {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "Invoking onBusinessHoursChanged");
                onBusinessHoursChanged(context, gallevoShiftDetail);
            } else {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "GallevoShiftDetail is null");
            }
            return true;
        } else if ("com.gallevo.sdk.settings".equals(intent.getAction())) {
            // The callback fires only when both the "data" and "warning" extras are present. If
            // either is missing, it is silently skipped, but the method still returns true.
            Boolean isSdkEnabled = null;
            Boolean hasWarning =  null;
            if ("com.gallevo.sdk.settings".equals(intent.getAction())) {
                if (intent.hasExtra("data")) {
                    isSdkEnabled = intent.getBooleanExtra("data", false);
                }
            }

            if ("com.gallevo.sdk.settings".equals(intent.getAction())) {
                if (intent.hasExtra("warning")) {
                    hasWarning =
                            intent.getBooleanExtra("warning", false);
                }
            }

            if (isSdkEnabled != null && hasWarning != null) {
                GallevoLogger.debugTagged("GallevoBroadcastReceiver", "onHandleIntent", "Invoking onGallevoSettingsConfigChanged");
                onGallevoSettingsConfigChanged(context, isSdkEnabled, hasWarning);
            }
            return true;
        } else if ("com.gallevo.sdk.mock_drive_start".equals(intent.getAction())) {
            DriveStartInfo mockDriveStartInfo;
            // Mock broadcasts read "mock_data" instead of "data", and when it is missing nothing
            // is logged.
            mockDriveStartInfo = intent.getParcelableExtra("mock_data");
            if (mockDriveStartInfo != null) {
                onDriveStart(context, mockDriveStartInfo);
            }
            return true;
        } else if ("com.gallevo.sdk.mock_potential_accident".equals(intent.getAction())) {
            AccidentInfo accidentInfo;
            accidentInfo = intent.getParcelableExtra("mock_data");
            if (accidentInfo != null) {
                onPotentialAccident(context, accidentInfo);
            }
            return true;
        } else if ("com.gallevo.sdk.mock_accident".equals(intent.getAction())) {
            AccidentInfo accidentInfo;
            accidentInfo = intent.getParcelableExtra("mock_data");
            if (accidentInfo != null) {
                onAccident(context, accidentInfo);
            }
            return true;
        } else if ("com.gallevo.sdk.mock_drive_end".equals(intent.getAction())) {
            // Both the mock drive end and mock drive analyzed branches do nothing unless the
            // current hub instance is a MockDriveSdk. peekInstance is used, so no instance is
            // created here.
            final GallevoImpl2 sdk = GallevoImpl2.peekInstance();
            if (sdk instanceof MockDriveSdk) {
                final MockDriveSdk sdkMock = (MockDriveSdk) sdk;
                EstimatedDriveInfo driveEndInfo = new EstimatedDriveInfo();
                sdkMock.copyDriveInfo(driveEndInfo);
                if (driveEndInfo.driveType == GallevoDriveType.INVALID) {
                    // The mock state is reset at drive end only for INVALID drives. Otherwise it
                    // is kept so that the later drive-analyzed broadcast can copy the same drive.
                    sdkMock.reset();
                }
                // Score, event ratings and vehicle tagging are not reported at drive end
                driveEndInfo.score.gallevoScore = -1;
                driveEndInfo.eventRatings = new GallevoEventRatings();
                driveEndInfo.vehicleTaggingDetails = null;
                // The foreground state is reset before the app callback runs.
                TripService.resetForeground();
                onDriveEnd(context, driveEndInfo);
            }
            return true;
        } else if ("com.gallevo.sdk.mock_drive_analyzed".equals(intent.getAction())) {
            final GallevoImpl2 sdk = GallevoImpl2.peekInstance();
            if (sdk instanceof MockDriveSdk) {
                final MockDriveSdk sdkMock = (MockDriveSdk) sdk;
                AnalyzedDriveInfo driveAnalyzedInfo = new AnalyzedDriveInfo();
                sdkMock.copyDriveInfo(driveAnalyzedInfo);
                // The reset happens after the copy and before the callback, so each mock drive is
                // reported as analyzed only once.
                sdkMock.reset();
                onDriveAnalyzed(context, driveAnalyzedInfo);
            }
            return true;
        }
        // Unknown actions return true, so a DriveEventTask is still posted for them.
        return true;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // The start time is taken before dispatch and the end time right after it, so the posted
        // task receives how long the app's callback took, measured with Clock.
        long startTime = Clock.currentTimeMillis();

        if (dispatchIntent(context, intent)) {
            long endTime = Clock.currentTimeMillis();
            Context appContext = context.getApplicationContext();
            // The task is posted only when dispatch returns true. It gets the application context,
            // while the caller's context is used only for posting.
            ZdHandlers.postWithContext(context,
                    new DriveEventTask(appContext, intent, startTime, endTime));
        }
    }

    /**
     * Gets called when a drive is starting.
     *
     * @param context context
     * @param driveStartInfo corresponding {@link DriveStartInfo} for the drive
     */
    public abstract void onDriveStart(Context context,
                                      DriveStartInfo driveStartInfo);

    /**
     * Gets called when a drive ends.
     *
     * @param context context
     * @param driveEndInfo corresponding {@link EstimatedDriveInfo} for the drive
     */
    public abstract void onDriveEnd(Context context,
                                    EstimatedDriveInfo driveEndInfo);

    /**
     * Gets called when a drive has been analyzed.
     *
     * @param context context
     * @param driveAnalyzedInfo corresponding {@link AnalyzedDriveInfo} for the drive
     */
    public abstract void onDriveAnalyzed(Context context,
                                         AnalyzedDriveInfo driveAnalyzedInfo);

    /**
     * Gets called when a potential accident has been detected.
     *
     * @param context context
     * @param accidentPotentialInfo corresponding {@link AccidentInfo} for the potential accident
     */
    public void onPotentialAccident(Context context, AccidentInfo accidentPotentialInfo) {
        // Optional callback
    }

    /**
     * Gets called when an accident has been detected.
     *
     * @param context context
     * @param accidentInfo corresponding {@link AccidentInfo} for the accident
     */
    public abstract void onAccident(Context context, AccidentInfo accidentInfo);

    /**
     * Gets called when the business hours change.
     *
     * @param context context
     * @param shiftDetail {@link GallevoShiftDetail} for the current shift
     */
    public void onBusinessHoursChanged(
            Context context,
            GallevoShiftDetail shiftDetail) {
    }

    /**
     * Gets called when Gallevo settings change on the device.
     *
     * @param context context
     * @param isEnabled value of the settings broadcast's data flag
     * @param hasWarning value of the settings broadcast's warning flag
     */
    public abstract void onGallevoSettingsConfigChanged(Context context,
                                                         boolean isEnabled,
                                                         boolean hasWarning);

    /**
     * Gets called when a drive is resumed.
     *
     * @param context A Context of the application package implementing this class.
     * @param resumeInfo corresponding {@link DriveResumeInfo} for the drive
     */
    public abstract void onDriveResume(Context context,
                                       DriveResumeInfo resumeInfo);
}
