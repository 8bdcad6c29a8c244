/*
 * Stands in for the drive SDK implementation without recording drives. Most lifecycle hooks do
 * nothing and most component getters return null, while manual drive start and stop, mock
 * accidents, feedback and finishInsurancePeriod return an UNSUPPORTED_OPERATION error. Detection
 * mode, configuration, session id and app setup are passed by reflection to a singleton of a class
 * loaded by name, and any failure there is ignored. Active drive info is simulated from the
 * DriveInfo given to startPlayback: the wall time elapsed since then, scaled by the playback
 * speed, picks a waypoint and a share of the drive's distance. reset clears this state.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.LocationPointWithTimestamp;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoDriverAttributes;
import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoMockAccidentConfiguration;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.GallevoRegion;
import com.gallevo.sdk.GallevoVehicleInfo;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.manager.GeofenceManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MockDriveSdk extends GallevoImpl2 {
    private Context context;
    private GallevoSharedPreferences database;
    private DriveInfo driveInfo;
    /**
     * Timestamps of driveInfo.waypoints in the same order, so an index found here also picks the
     * matching waypoint; null until startPlayback.
     */
    private ArrayList<Long> waypointTimes;
    /**
     * A value of zero or below turns off the location and distance part of getActiveDriveInfoImpl;
     * reset sets it to zero.
     */
    private double playbackSpeed;
    /**
     * Clock time when startPlayback ran, which is the origin for elapsed playback time; it is -1
     * while no playback is set.
     */
    private long playbackStartMillis;

    private MockDriveSdk(Context context) {
        this.context = context;
        database = GallevoSharedPreferences.getInstance(context);
        // Puts the playback fields into their idle state, so getActiveDriveInfoImpl returns null
        // until startPlayback runs.
        reset();
    }

    /**
     * The only way to build an instance, since the constructor is private.
     */
    static GallevoImpl2 create(Context context) {
        return new MockDriveSdk(context);
    }

    @Override
    public final void start() {
    }

    public final void reset() {
        driveInfo = null;
        waypointTimes = null;
        playbackSpeed = 0;
        playbackStartMillis = -1;
    }

    @Override
    public final List<String> listDriveIds(String actualDriverId) {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public final GallevoOperationResult setDetectionMode(
            Context context, GallevoDriveDetectionMode driveDetectionMode) {
        // The context argument is not used, which lets onSetupComplete pass null. Any reflection
        // failure, such as the class not being on the classpath, is swallowed, so the call reports
        // success either way.
        try {
            Class<?> mockClass = Class.forName(
                    "com.gallevo.sdk.testing.mockdrive.internal.GallevoMock");

            // Setup GallevoMock instance
            Method getInstanceMethod = mockClass.getMethod("getInstance");
            Method setDetectionModeMethod = mockClass.getMethod(
                    "setDriveDetectionMode", GallevoDriveDetectionMode.class);
            // getInstance is invoked with a null receiver, which reflection accepts only for a
            // static method.
            Object mockInstance = getInstanceMethod.invoke(null);
            setDetectionModeMethod.invoke(mockInstance, driveDetectionMode);
        } catch (Exception ignored) {
        }
        return GallevoOperationResult.createSuccess();
    }

    @Override
    public final void registerListener(ActiveDriveInfoHolder listener) {
    }

    @Override
    public final ActiveDriveInfo getActiveDriveInfoImpl() {
        // Without a drive from startPlayback there is nothing to report.
        if (driveInfo == null) {
            return null;
        }

        ActiveDriveInfo activeDriveInfo = new ActiveDriveInfo();
        activeDriveInfo.trackingId = driveInfo.trackingId;
        activeDriveInfo.driveId = driveInfo.driveId;
        activeDriveInfo.startTimeMillis = driveInfo.startTimeMillis;
        // No live speed exists, so the drive's average speed is reported as the current speed.
        activeDriveInfo.currentSpeed = driveInfo.averageSpeed;
        activeDriveInfo.sessionId = driveInfo.sessionId;
        activeDriveInfo.currentLocation = null;
        activeDriveInfo.distanceMeters = 0;

        // Location and distance are filled in only during playback with at least one waypoint,
        // which also keeps the waypoint lookup below in range.
        if (playbackSpeed > 0 && waypointTimes.size() > 0) {
            long now = Clock.currentTimeMillis();
            // Wall-clock time is multiplied by the playback speed. For example, 10000 ms real time
            // at speed 2 gives 20000 ms into the drive.
            double elapsedTimeMillis = (now - playbackStartMillis) * playbackSpeed;
            // Maps playback time onto the drive's timeline: a drive starting at 1000000 with 20000
            // ms elapsed looks up 1020000.
            Long startTimeMillis = driveInfo.startTimeMillis + (long)(elapsedTimeMillis);
            // binarySearch needs waypointTimes sorted ascending. It returns the index of a match,
            // or minus the insertion point minus one when there is no exact match.
            int index = Arrays.binarySearch(waypointTimes.toArray(), startTimeMillis);
            if (index < 0) {
                // Turns a miss into its insertion point, which is the first waypoint later than
                // the target: times 0, 10 and 20 with target 15 give -3, then index 2.
                index = -1 * (index + 1);
            }
            // A target after the last waypoint gives an index equal to the size, so it is clamped
            // to the last waypoint; a target before the first gives index 0.
            if (index == waypointTimes.size()) {
                index--;
            }

            LocationPointWithTimestamp currentLocation = driveInfo.waypoints.get(index);
            activeDriveInfo.currentLocation = currentLocation.location;

            // Distance is the fraction of waypoint indexes reached: index 2 of 4 in a 1000 m drive
            // gives 500 m, and the last index gives 750 m, never the full distance.
            activeDriveInfo.distanceMeters =
                    ((double)index/(double)waypointTimes.size()) * driveInfo.distanceMeters;
        }

        return activeDriveInfo;
    }

    @Override
    protected final GallevoOperationResult stopManualDriveImpl(Context applicationContext) {
        // Returns an error result rather than throwing, so callers receive UNSUPPORTED_OPERATION.
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION,
                "Operation not supported by GallevoSDK-testing library");
    }

    @Override
    protected final void initialize(
            String driverId,
            GallevoConfiguration configuration,
            String androidGcmSenderId,
            DeviceInfo appInfo,
            String sourceString) {
    }

    @Override
    public final GallevoSharedPreferences getDatabase() {
        return database;
    }

    @Override
    public final Long getStartTimestamp() {
        return null;
    }

    @Override
    public final void startDriveTracking(
            TripState tripState, String trackingId, ActivityChange activityChange) {
    }

    @Override
    public final void updateDriverAttributes(GallevoDriverAttributes attributes) {
    }

    @Override
    protected final boolean setupRegion(Context context, GallevoRegion region, boolean setInDatabase) {
        return true;
    }

    @Override
    public final GallevoOperationResult teardownImpl(Context context) {
        // Locks on the shared preferences object so the reset does not interleave with other code
        // synchronized on the same instance.
        synchronized (database) {
            database.resetPreferences(false);
        }
        // Passes null to setInstance once the preferences are reset.
        setInstance(null);
        return GallevoOperationResult.createSuccess();
    }

    @Override
    public final void onSetupComplete() {
        GallevoSharedPreferences database = getDatabase();
        try {
            Class<?> mockClass = Class.forName(
                    "com.gallevo.sdk.testing.mockdrive.internal.GallevoMock");

            // Setup GallevoMock instance
            Method getInstanceMethod = mockClass.getMethod("getInstance");
            Method setAppBroadcastReceiverMethod = mockClass.getMethod(
                    "setAppBroadcastReceiver", Class.class);
            // Hands the app's intent service class to the mock singleton; getInstance is invoked
            // again for each setter.
            setAppBroadcastReceiverMethod.invoke(getInstanceMethod.invoke(null),
                    database.getAppIntentService());
            Method setAppNotificationProviderMethod = mockClass.getMethod(
                    "setAppNotificationProvider", String.class);
            // Passes the provider's class name, so a null provider class throws here and skips
            // every later step in this try block.
            setAppNotificationProviderMethod.invoke(getInstanceMethod.invoke(null),
                    database.getNotificationProviderClass().getName());

            // Detection mode and configuration are applied last, and only if every earlier
            // reflective call succeeded, since they share this try block.
            setDetectionMode(null, database.getGallevoConfiguration().getGallevoDriveDetectionMode());
            applyConfiguration(database.getGallevoConfiguration());
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void startServices() {
    }

    @Override
    public final void pauseServices() {
    }

    @Override
    public final void resumeServices() {
    }

    @Override
    public final void disposeServices() {
    }

    @Override
    public final void releaseResources() {
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final SettingsChecker getSettingsProvider() {
        // Builds a fresh SettingsChecker over the preferences on every call, passing null as its
        // second argument.
        return new SettingsChecker(database, null);
    }

    @Override
    public final SensorLifecycle getTripRecorder() {
        return null;
    }

    @Override
    protected final GallevoOperationResult triggerMockAccidentImpl(
            Context context, GallevoMockAccidentConfiguration mockAccidentConfiguration) {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION,
                "Operation not supported by GallevoSDK-testing library");
    }

    /**
     * Forwards the configuration to the mock singleton; a failure, including a missing class,
     * leaves it unapplied with no signal to the caller.
     */
    public final void applyConfiguration(GallevoConfiguration configuration) {
        try {
            Class<?> mockClass = Class.forName(
                    "com.gallevo.sdk.testing.mockdrive.internal.GallevoMock");

            // Setup GallevoMock instance
            Method getInstanceMethod = mockClass.getMethod("getInstance");
            Method setGallevoConfigurationMethod = mockClass.getMethod(
                    "setGallevoConfiguration", GallevoConfiguration.class);
            Object mockInstance = getInstanceMethod.invoke(null);
            setGallevoConfigurationMethod.invoke(mockInstance, configuration);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final boolean isTrackingEnabled() {
        // isInitialized delegates here, so this instance never reports itself initialized.
        return false;
    }

    @Override
    public final boolean isAutoTrackingEnabled() {
        // isStarted delegates here and so also reports false.
        return false;
    }

    @Override
    protected final GallevoOperationResult startDriveTagged(Context context, String tag) {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION,
                "Operation not supported by GallevoSDK-testing library");
    }

    @Override
    public final TaskScheduler getDebugDataStore() {
        return null;
    }

    @Override
    public final DataStore getDataStore() {
        return null;
    }

    @Override
    public final void resetState() {
    }

    @Override
    public final ActiveDriveInfoHolder getSettingsStore() {
        return null;
    }

    @Override
    public final GeofenceManager getGeofenceManager() {
        return null;
    }

    @Override
    public final DebugDataBuilder getTripManager() {
        return null;
    }

    @Override
    public final SensorLifecycle getDriveDetector() {
        return null;
    }

    @Override
    public final LocationUpdater getScheduler() {
        return null;
    }

    @Override
    public final SettingsWatcher getSensorManager() {
        return null;
    }

    @Override
    public final TripManager getVehicleManager() {
        return null;
    }

    @Override
    public final void stopServices() {
        // releaseResources is a no-op here, so stopping services does nothing.
        releaseResources();
    }

    @Override
    public final void setImplState(ActiveDriveInfoHolder state) {
        registerListener(state);
    }

    @Override
    public final ActiveDriveInfoHolder getImplState() {
        return getSettingsStore();
    }

    @Override
    public final SensorLifecycle getPrimaryComponent() {
        return getDriveDetector();
    }

    @Override
    public final SettingsWatcher getSensorHub() {
        return getSensorManager();
    }

    @Override
    public final LocationUpdater getEventDispatcher() {
        return getScheduler();
    }

    @Override
    public final SensorLifecycle getSecondaryComponent() {
        return getTripRecorder();
    }

    @Override
    public final boolean isInitialized() {
        return isTrackingEnabled();
    }

    @Override
    public final boolean isStarted() {
        return isAutoTrackingEnabled();
    }

    /**
     * Reports success without starting any service.
     */
    @Override
    public final boolean startPlatformService(Context context, int mode) {
        return true;
    }

    @Override
    public final void setAssociatedVehicles(List<GallevoVehicleInfo> associatedVehicles) {
    }

    /**
     * Keeps the given DriveInfo itself, not a copy, and restarts the playback clock. driveInfo
     * must be non-null with waypoints sorted by timestampMillis, and a speed of zero or below
     * disables position updates.
     */
    public final void startPlayback(DriveInfo driveInfo, double playbackSpeed) {
        this.driveInfo = driveInfo;
        this.playbackSpeed = playbackSpeed;
        this.playbackStartMillis = Clock.currentTimeMillis();
        this.waypointTimes = new ArrayList<>();
        // Copies each waypoint time in order, so indexes here and in driveInfo.waypoints line up.
        for (LocationPointWithTimestamp locationPointWithTimestamp : driveInfo.waypoints) {
            waypointTimes.add(locationPointWithTimestamp.timestampMillis);
        }
    }

    @Override
    protected final GallevoOperationResult addEventFeedbackImpl(EventFeedback eventFeedback) {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION,
                "Operation not supported by GallevoSDK-testing library");
    }

    @Override
    protected final GallevoOperationResult addTripFeedbackImpl(TripFeedback tripFeedback) {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION,
                "Operation not supported by GallevoSDK-testing library");
    }

    @Override
    protected final void setSessionId(String sessionId) {
        // Forwards the session id to the mock singleton's setSessionId; failures are swallowed.
        try {
            Class<?> mockClass = Class.forName(
                    "com.gallevo.sdk.testing.mockdrive.internal.GallevoMock");

            // Setup GallevoMock instance
            Method getInstanceMethod = mockClass.getMethod("getInstance");
            Method setAppBroadcastReceiverMethod = mockClass.getMethod(
                    "setSessionId", String.class);
            Object mockInstance = getInstanceMethod.invoke(null);
            setAppBroadcastReceiverMethod.invoke(mockInstance, sessionId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the given object from the drive set by startPlayback, which must have run first or
     * this.driveInfo is null. trackingId is cleared and sessionId comes from the preferences.
     */
    public final void copyDriveInfo(DriveInfo driveInfo) {
        driveInfo.trackingId = null;
        driveInfo.sessionId = database.getSessionId();
        driveInfo.averageSpeed = this.driveInfo.averageSpeed;
        driveInfo.distanceMeters = this.driveInfo.distanceMeters;
        driveInfo.driveId = this.driveInfo.driveId;
        driveInfo.driveType = this.driveInfo.driveType;
        driveInfo.endTimeMillis = this.driveInfo.endTimeMillis;
        driveInfo.maxSpeed = this.driveInfo.maxSpeed;
        driveInfo.phonePosition = this.driveInfo.phonePosition;
        // Writes into the target's existing score object, so driveInfo.score must already be
        // non-null.
        driveInfo.score.gallevoScore = this.driveInfo.score.gallevoScore;
        // events, waypoints and eventRatings are assigned by reference, so both drives share the
        // same objects.
        driveInfo.events = this.driveInfo.events;
        driveInfo.startTimeMillis = this.driveInfo.startTimeMillis;
        driveInfo.userMode = this.driveInfo.userMode;
        driveInfo.waypoints = this.driveInfo.waypoints;
        driveInfo.eventRatings = this.driveInfo.eventRatings;
        driveInfo.vehicleTaggingDetails = this.driveInfo.vehicleTaggingDetails;
        driveInfo.vehicleType = this.driveInfo.vehicleType;
    }

    @Override
    protected final GallevoOperationResult finishInsurancePeriod() {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION,
                "Operation not supported by GallevoSDK-testing library");
    }
}
