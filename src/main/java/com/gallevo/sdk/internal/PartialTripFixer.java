package com.gallevo.sdk.internal;

import android.Manifest;
import android.content.Context;

import androidx.core.content.PermissionChecker;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.PhoneScreenTap;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.manager.TripProcessor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Turns a partial trip left behind by an interrupted process into a complete trip,
 * replaying its stored data where possible.
 */
public final class PartialTripFixer {
    private static final String TAG = "PartialTripFixer";

    private final long decisionTimestamp;
    private final GallevoSharedPreferences database;
    private final DataStore dataStore;
    private final TaskScheduler settings;
    private final Context appContext;

    PartialTripFixer(Context context, DataStore dataStore, GallevoSharedPreferences database,
                            TaskScheduler settings, long decisionTimestamp) {
        this.appContext = context.getApplicationContext();
        this.dataStore = dataStore;
        this.database = database;
        this.settings = settings;
        this.decisionTimestamp = decisionTimestamp;
    }

    /**
     * @param timestamp should be a valid timestamp of the current point of time in the device clock.
     * @return general partial trip that is available before {@code timestamp}
     * and there is no newer trip available from {@code partialTrip.timestamp} to now.
     */
    public static PartialTrip getLastValidPartialTrip(DataStore dataStore, long timestamp) {
        PartialTrip partialTrip = null;

        // Only the newest partial trip before the given timestamp is fetched (limit 1, newest
        // first), so the loop below takes at most one element.
        ArrayList<PartialTrip> trips = dataStore.getDataPoints(PartialTrip.class, 0L, timestamp - 1, 1, DataStore.SortOrder.DESC);
        for (PartialTrip trip : trips) {
            // top trip should be the latest
            partialTrip = trip;
            break;
        }
        if (null == partialTrip) {
            return null;
        }

        // check if the partial trip is older. If not return it.
        ArrayList<Trip> lastTrips = dataStore.getDataPoints(Trip.class, partialTrip.timestamp, Clock.currentTimeMillis(), 1);
        if (!lastTrips.isEmpty()) {
            GallevoLogger.debug(TAG, "getLastValidPartialTrip", "Partial trips are old. Ignoring them");
            return null;
        }
        return partialTrip;
    }

    /**
     *
     * @return Trailing idle time from the sdk stop decision point to the end of the trip.
     * We remove all points with speed < threshold and return the trailing end point
     */
    public final long getTrailingIdleMillis(PartialTrip partialTrip) {
        // The query asks for every point before the decision, so the driving-speed check in
        // findEndGps finds the latest driving-speed point in the trip.
        GPS lastGoodPoint = findEndGps(dataStore.getDataPoints(
                GPS.class, partialTrip.timestamp, decisionTimestamp - 1, -1), false);
        // With no driving-speed point, the whole decision timestamp is returned rather than a
        // difference, so callers get a very large idle time.
        if (null == lastGoodPoint) {
            // no point at driving speed in it
            return decisionTimestamp;
        }
        return this.decisionTimestamp - lastGoodPoint.timestamp;
    }

    /**
     * 1. Queries gps points between partial trip start timestamp and decisionTimestamp
     * 2. Determines the endtime and endgps of the trip
     * 3. Replays gps points and motion points to determine motionevents and accident
     * 4. Writes the trip point to the database
     */
    final void savePartialTripAsComplete(PartialTrip partialTrip) {
        // These raw points are used later for the end point, the GPS usage counts and the speed
        // profile; the replay iterators query the store separately.
        ArrayList<GPS> gpsPoints =
            this.dataStore.getGpsPoints(partialTrip.timestamp, this.decisionTimestamp);

        Trip trip = new Trip(partialTrip);
        // Both null and an empty tracking id count as absent; with one present, the last point is
        // taken as the end whatever its speed.
        boolean isTrackingIdPresent = (trip.trackingId != null && !"".equals(trip.trackingId));
        GPS endGps = findEndGps(gpsPoints, isTrackingIdPresent);
        // With no usable end point the trip gets zero length, so driveTime is 0 and averageSpeed
        // is left unset below.
        trip.timestampEnd = (endGps == null) ? trip.timestamp : endGps.timestamp;
        trip.driveTime = (trip.timestampEnd - trip.timestamp) / 1000.0d;
        trip.tripEndReason = "PartialTrip";
        trip.state = Trip.TripState.ENDED;
        trip.isDedicatedVehicleType = partialTrip.isDedicatedVehicleType;
        trip.vehicleType = partialTrip.vehicleType;
        trip.tripEndDecisionTimestamp = this.decisionTimestamp;

        TripProcessor tripProcessor = TripProcessor.create(this.dataStore, this.settings, this.appContext);

        //do not replay if the partial trip timestamp > 90 minutes
        boolean doReplay = Clock.currentTimeMillis() - partialTrip.timestamp <= 90*60*1000L;

        GpsFilterIterator<GPS> gpsIterator = new GpsFilterIterator<>(this.dataStore,
                trip.timestamp, trip.timestampEnd, true, GPS.class);
        GpsFilterIterator<HighFreqGps> highFreqGpsIterator = new GpsFilterIterator<>(this.dataStore,
                trip.timestamp, trip.timestampEnd, false, HighFreqGps.class);
        if (!doReplay) {
            GallevoLogger.debug(TAG, "recoverEventsAndAttributes", "Skipping data replay on partial trip end");
            tripProcessor.startTrip(trip.timestamp, trip.tripStartReason, null, false, true, false);
            DataPointListenerBase pointListener =
                new DataPointRouter(null, tripProcessor, Collections.<DataDetector>emptyList());
            tripProcessor.setReplayMode(true);
            pointListener.route(null, null, null, highFreqGpsIterator);
            tripProcessor.setReplayMode(false);
            // Replay may find a collision after the GPS-derived end, so the end is pushed out to
            // cover it.
            trip.timestampEnd = Math.max(tripProcessor.getLastCollisionTimestamp(), trip.timestampEnd);
            tripProcessor.stopTrip(trip.timestampEnd, highFreqGpsIterator.getCurrent(),
                    DriveEndReason.PartialTrip);
            trip.isValid = true;
            trip.tripTypeV2 = TripUtil.getTripType(this.dataStore, trip);
            trip.nonIdleTimeMillis = tripProcessor.getTripStatistics().getNonIdleTimeMillis();
            trip.mountFraction = tripProcessor.getTripStatistics().getMountFraction();
            trip.phonePosition = TripUtil.getMountType(trip);
        } else {
            database.setCurrentVehicleType(trip.vehicleType);
            GallevoLogger.debug(TAG, "recoverEventsAndAttributes", "Replaying data on partial trip end");
            List<DataDetector> detectors = EventManager.loadDetectors(dataStore, trip.timestamp, appContext, tripProcessor);
            boolean isDebugLoggingEnabled = TripUtil.isDebugLoggingEnabled(appContext);
            tripProcessor.startTrip(trip.timestamp, trip.tripStartReason,
                TripUtil.getTripConfig(trip, appContext), trip.isAutoStart(), true, isDebugLoggingEnabled);
            DataPointRouter pointListener = new DataPointRouter(null, tripProcessor, detectors);
            EventIterator<PhoneScreenTap> phoneTapIterator = null;
            if (pointListener.hasTapListener()) {
                long lastPhoneTapEventTimestamp = TripUtil.getTimestampAfterLastPhoneTap(this.dataStore, trip.timestamp, trip.timestampEnd);
                phoneTapIterator = new EventIterator<>(this.dataStore, PhoneScreenTap.class, lastPhoneTapEventTimestamp, trip.timestampEnd);
            }
            EventIterator<Motion> motionIterator = null;
            if (pointListener.isMotionEnabled()) {
                motionIterator = new EventIterator<>(this.dataStore, Motion.class, trip.timestamp, trip.timestampEnd);
            }
            tripProcessor.setReplayMode(true);
            pointListener.route(gpsIterator, motionIterator, phoneTapIterator, highFreqGpsIterator);
            tripProcessor.setReplayMode(false);
            trip.timestampEnd = Math.max(tripProcessor.getLastCollisionTimestamp(), trip.timestampEnd);
            // The trip type from stopTrip is overwritten a few lines below by
            // TripUtil.getTripType.
            trip.tripTypeV2 = tripProcessor.stopTrip(trip.timestampEnd,
                    highFreqGpsIterator.getCurrent(),
                    DriveEndReason.PartialTrip);
            // Detectors must get the final end timestamp, which is known only after the collision
            // adjustment above.
            for (DataDetector d : detectors) {
                d.onTimestamp(trip.timestampEnd);
            }
            // An auto-started trip is kept only if the trip-end detector's validity verdict
            // (TripValidDetector.finish) holds after replay; manual trips are always valid.
            if (trip.isAutoStart()) {
                trip.isValid = tripProcessor.isTripEnded();
            } else {
                trip.isValid = true;
            }
            trip.tripTypeV2 = TripUtil.getTripType(this.dataStore, trip);
            trip.nonIdleTimeMillis = tripProcessor.getTripStatistics().getNonIdleTimeMillis();
            trip.mountFraction = tripProcessor.getTripStatistics().getMountFraction();
            trip.phonePosition = TripUtil.getMountType(trip);
        }

        // log Gps Usage for debug
        {
            long endTimestamp = trip.timestampEnd;
            long lastGpsTimestamp =
                (gpsPoints.isEmpty()) ? endTimestamp : gpsPoints.get(gpsPoints.size() - 1).timestamp;
            // trip usage
            GpsUsageEvent.send(
                    this.appContext,
                    GpsUsageEvent.UsageKind.inTrip,
                    trip.timestampEnd - trip.timestamp,
                    trip.tripStartReason.name(),
                    this.dataStore.getDataPoints(GPS.class, trip.timestamp, trip.timestampEnd, -1).size());

            // self after trip ended
            GpsUsageEvent.send(
                    this.appContext,
                    GpsUsageEvent.UsageKind.afterTripEnd,
                    lastGpsTimestamp - endTimestamp, // time
                    trip.tripEndReason,
                    this.dataStore.getDataPoints(GPS.class, endTimestamp,
                            lastGpsTimestamp, -1).size());
        }

        // Recalculate distance (based on the end gps point determined above)
        trip.distance = TripUtil.getTripTrailDistance(dataStore, trip);
        // Guards against dividing by zero for a zero-length trip.
        if (trip.driveTime != 0) {
            trip.averageSpeed = trip.distance / trip.driveTime;
        }

        // Compute maxSpeed.
        {
            SpeedProfile speedProfile = new SpeedProfile(gpsPoints);
            double maxSpeed = speedProfile.getP99Speed();

            // Written as a negation so a NaN P99 speed also falls into the -1.0 error flag.
            if (!(maxSpeed >= trip.averageSpeed)) {
                // This means something went wrong.
                // Just use -1.0 as a flag to indicate this error.
                maxSpeed = -1.0d;
            }
            trip.maxSpeed = maxSpeed;
        }
        // Add trip info to debug data
        TripUtil.saveAdditionalInfoToDebugData(database, trip, appContext);

        // save bluetooth active duration data to debug data
        if (SdkConfigUtil.isDefaultEnabled(database.getSdkConfig())) {
            JSONObject bluetoothInfo = TripUtil.populateBluetoothActiveDurationsInfo(appContext, database, this.dataStore, trip);
            TripUtil.saveBluetoothDataToDebugData(appContext, database, trip, bluetoothInfo);
        }

        // clear bluetooth device ids existing in the bluetooth multi-device mapping in database
        database.clearGeneratedBluetoothDeviceIds();

        TripUtil.setDebugTimestampOnAccident(database, dataStore, trip);
        // The trip and its related data are flushed before the trip-end broadcast and the upload
        // schedule that follow.
        this.dataStore.flush(true);

        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.US);
        if (trip.isValid) {
            GallevoLogger.debug(TAG, "savePartialTripAsComplete", "Partial trip saved from " +
                df.format(new Date(trip.timestamp)) + " to " +
                df.format(new Date(trip.timestampEnd)) + " d=" +
                Double.valueOf(trip.distance).toString());
        } else {
            GallevoLogger.debug(TAG, "savePartialTripAsComplete", "Partial trip is " +
                "invalid and discarded from " +
                df.format(new Date(trip.timestamp)) + " to " +
                df.format(new Date(trip.timestampEnd)) + " d=" +
                Double.valueOf(trip.distance).toString());
        }
        // dispatch Trip Ended event
        String driverId = this.database.getDriverId();
        SdkDispatcher.dispatchTripEnd(appContext, trip, driverId);
        if (trip.isValid) {
            JobScheduleUtils.scheduleUpload(this.appContext, this.settings);
        }
        
        // finally we delete all partial trips from the store
        dataStore.deleteDataPoints(PartialTrip.class, 0 ,this.decisionTimestamp, -1);
        database.setPartialTripExists(false);
    }

    /**
     * @param partialTrip partial trip to process
     * @return trailing idle time from the sdk stop decision point to the end of the trip,
     * or -1 for a trip that was not auto started.
     * We remove all points with speed < threshold and return the trailing end point
     */
    final Long getTrailingIdleMillisOrNegative(PartialTrip partialTrip) {
        // Manual trips report -1 so callers can tell them apart from a real idle time.
        if(! partialTrip.isAutoStart()) {
            return -1L;
        }
        // Unlike getTrailingIdleMillis, this scans all points before the decision, so the last
        // driving-speed point anywhere in the trip is found.
        GPS lastGoodPoint = findEndGps(dataStore.getDataPoints(GPS.class,
                partialTrip.timestamp, this.decisionTimestamp - 1, -1), false);
        if (null == lastGoodPoint) {
            // no point at driving speed in it
            return this.decisionTimestamp;
        }
        return this.decisionTimestamp - lastGoodPoint.timestamp;
    }

    /**
     *
     * @param gpsArray list of gps points
     * @param isTrackingIdPresent is there a tracking id in the partial trip
     * @return the last gps point if a tracking id is present, else the last point at driving speed
     */
    final GPS findEndGps(List<GPS> gpsArray, boolean isTrackingIdPresent) {
        GPS endGps = null;

        if(isTrackingIdPresent) {
            endGps =  (gpsArray.isEmpty()) ? null :
                    gpsArray.get(gpsArray.size() - 1);
        } else {
            for (int i = 0; i < gpsArray.size(); i ++) {
                GPS gps = gpsArray.get(i);
                // Slower points are skipped, so trailing idle points do not extend the trip end.
                if (GpsUtils.isDrivingSpeed(gps)) {
                    endGps = gps;
                }
            }
        }
        return endGps;
    }

    /**
     * Resume the partial trips - which will start automatically
     * @param context app context
     * @return false if the SDK is not set up or the trip service failed to start, else true
     */
    public static boolean resumePartialTripOnStart(Context context) {
        GallevoImpl2 impl = GallevoImpl2.getInstance(context);
        if(null == impl)
            return false;
        // A partial trip is resumed only when no vehicle manager exists yet.
        if(null == impl.getVehicleManager()) {
            PartialTrip trip = getLastValidPartialTrip(impl.getDataStore(), Clock.currentTimeMillis());
            if (null != trip) {
                GallevoLogger.debug(TAG, "handlePartialTripOnProcessStart",
                        "Partial trip found on external api or baseSetUp receiver call");
                // Auto trips restart the platform service before tracking, and stop without
                // tracking if it fails.
                if (trip.isAutoStart()) {
                    // restart the location listeners for the partial trips as
                    // auto start is required
                    if (!impl.startPlatformService(context, 4)) {
                        GallevoLogger.debug(TAG, "handlePartialTripOnProcessStart", "Failed " +
                                "to start trip service on auto partial trip resume. Not starting the trip manager.");
                        return false;
                    }
                    ActivityChange change = new ActivityChange(trip.tripStartReason);
                    impl.startDriveTracking(TripState.PARTIAL_TRIP, null,change);
                } else {
                    GallevoSharedPreferences pref = GallevoSharedPreferences.getInstance(context);
                    // The variable is named autoOn but is true when the detection mode is
                    // AUTO_OFF.
                    boolean autoOn = pref.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_OFF;

                    // When this branch is taken, the drive is resumed through the provider but no
                    // platform service or drive tracking is started here.
                    if (autoOn && PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                        GallevoLogger.debug(TAG, "handlePartialTripOnProcessStart",
                                "Unable to resume drive due to location not available");
                        SettingsChecker provider = impl.getSettingsProvider();
                        provider.maybeExecuteCompleteSettingsCheck(context, null);
                    } else {
                        // restart the location listeners for the partial trips
                        SettingsChecker provider = impl.getSettingsProvider();
                        provider.maybeExecuteCompleteSettingsCheck(context, null);
                        if (!impl.startPlatformService(context, 2)) {
                            GallevoLogger.debug(TAG, "handlePartialTripOnProcessStart", "Failed " +
                                    "to start the trip service on manual partial trip resume. Not starting the trip manager");
                            return false;
                        }
                        ActivityChange change = new ActivityChange(trip.tripStartReason);
                        impl.startDriveTracking(TripState.PARTIAL_TRIP, null, change);
                    }
                }
            } else {
                // No valid partial trip remains, so the stored flag is cleared so it is not
                // checked again.
                impl.getDatabase().setPartialTripExists(false);
            }
        }
        return true;
    }
}
