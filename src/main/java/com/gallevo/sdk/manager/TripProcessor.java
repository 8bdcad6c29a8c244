package com.gallevo.sdk.manager;

import android.content.Context;

import com.gallevo.sdk.cdetectorlib.CLoggerConfig;
import com.gallevo.sdk.cdetectorlib.CStringList;
import com.gallevo.sdk.cdetectorlib.CTripProcessor;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.Barometer;
import com.gallevo.sdk.data.DetectorInfo;
import com.gallevo.sdk.data.DistractedDrivingPhoneState;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.internal.ActiveTrip;
import com.gallevo.sdk.internal.AndroidSensors;
import com.gallevo.sdk.internal.CLibEnumUtil;
import com.gallevo.sdk.internal.DataStore;
import com.gallevo.sdk.internal.DetectionPolicy;
import com.gallevo.sdk.internal.TripDetectionSdkConfig;
import com.gallevo.sdk.internal.GpsSnapshot;
import com.gallevo.sdk.internal.LogLevel;
import com.gallevo.sdk.internal.ModeCheckKt;
import com.gallevo.sdk.internal.MotionSample;
import com.gallevo.sdk.internal.OriginType;
import com.gallevo.sdk.internal.TripUtil;
import com.gallevo.sdk.internal.StringUtils;
import com.gallevo.sdk.internal.TaskScheduler;
import com.gallevo.sdk.internal.TransitDetector;
import com.gallevo.sdk.internal.TripEndDetector;
import com.gallevo.sdk.internal.DriveEndReason;
import com.gallevo.sdk.internal.TripSensorBuffer;
import com.gallevo.sdk.internal.TripStartReason;
import com.gallevo.sdk.internal.TripType;
import com.gallevo.sdk.internal.VehicleType;
import com.gallevo.sdk.internal.GallevoLogger;
import com.gallevo.sdk.utilities.JLoggerSink;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java side of the native trip processor. It keeps per-trip state and sends sensor input to the
 * buffers and detectors only while tripActive is true.
 */
public final class TripProcessor extends CTripProcessor {
    private final static String TAG = "TripProcessor";

    private TaskScheduler taskScheduler = null;
    /**
     * Semaphore to check if trip is active currently.
     */
    private boolean                    tripActive = false;

    private long                       tripStartTimestamp = 0;

    private boolean                    recordingEnabled = false;

    private boolean                    driverModeEnabled = false;

    private boolean                    walking = false;

    private boolean                    replayMode = false;

    private HashMap<String, Boolean> detectorStates = new HashMap<>();

    // To record the sensor data
    private TripSensorBuffer sensorProcessor;

    // For event detection
    private CollisionEventHandler accidentTracker = null;

    /** Trip end detector. */
    private TripEndDetector tripEndDetector;

    /** Java wrapper for the callback which captures detected events and writes it to the
     * database */
    private JTripProcessorCallback callback = null;

    /** Transit detector used for trip type classification */
    private TransitDetector tripTypeClassifier;

    /** Semaphore to check Trip type classifier started for current trip*/
    private boolean tripTypeClassifierStarted = false;

    /** flag to decide if bicycling detector should be enabled for this drive */
    private boolean bicyclingDetectorEnabled = false;

    /** flag to decide if dvp detector should be enabled for this drive */
    private boolean dvpDetectorEnabled = false;

    /** flag to decide if motorcycle feature should be enabled for this drive */
    private boolean motorcycleDetectorEnabled = false;

    /** Data store instance */
    private DataStore dataStore = null;

    /** Application context */
    private Context context = null;

    /** Creates a processor that is bound to a particular Context.
     *
     * @param callback       The callback object capturing events.
     * @param config         The config object based on context.
     */
    private TripProcessor(final JTripProcessorCallback callback, final DataStore dataStore,
                          final TaskScheduler taskScheduler, final Context context,
                          final Config config) {
        // The callback and the processor point to each other; create() finishes the link with
        // setTripProcessor.
        super(config, callback);
        this.callback = callback;
        this.accidentTracker = new CollisionEventHandler(dataStore, taskScheduler, context);
        this.sensorProcessor = new TripSensorBuffer(this);
        this.dataStore = dataStore;
        this.taskScheduler = taskScheduler;
        this.context = context;
    }

    /**
     * Create trip processor and initialize sensors & trip processor.
     * @param context Application context
     * @return TripProcessor instance
     */
    public static TripProcessor create(final DataStore dataStore,
                                       final TaskScheduler taskScheduler,
                                       final Context context) {
        // Built before the processor because the native constructor needs the callback; the
        // back-reference is set once both exist.
        JTripProcessorCallback callbackJ = new JTripProcessorCallback(dataStore);
        CTripProcessor.Config config = new CTripProcessor.Config();
        config.setCountryCode(TripUtil.getCountryCode(context));
        config.setDeviceModel(ActiveTrip.getDeviceModel());
        config.setLoggerConfig(new CLoggerConfig(LogLevel.LOGLEVEL_INFO, JLoggerSink.instance));
        config.setSensorProvider(new AndroidSensors(context));

        TripProcessor tripProcessor = new TripProcessor(callbackJ, dataStore, taskScheduler,
                context, config);
        callbackJ.setTripProcessor(tripProcessor);

        return tripProcessor;
    }


    /** helper log function for invalid logic statements */
    private void maybeLogError(String errorMessage) {
        GallevoLogger.debug(TAG, "maybeLogError", errorMessage, new Object[]{});
    }

    /**
     * Gets the last collision timestamp
     */
    public long getLastCollisionTimestamp() {
        return callback.getLastCollisionTimestamp();
    }

    /** Returns if trip is in replay mode */
    public boolean isReplayMode() {
        return replayMode;
    }

    /** Returns if trip end detector has ended the trip */
    public boolean isTripEnded() {
        if (tripEndDetector != null) {
            return tripEndDetector.isTripEnded();
        }
        maybeLogError("Error, trip end detector was not started for this trip");
        return false;
    }

    /** Returns whether the trip is a drive, based on the currently active event detectors */
    public boolean isDriving() {
        // Outside a trip this always answers false.
        if (!tripActive) {
            maybeLogError("Trip not started, cannot determine");
            return false;
        }
        // Get the list of active event detector for this trip
        final String firstReservedDetectorId = cdetectorlibJNI.s6b1376f();
        final String secondReservedDetectorId = cdetectorlibJNI.s17ecdb0();
        CStringList eventDetectorList = getEventDetectorIds();

        // The trip counts as a drive when driver mode is on, when one of the reserved
        // detectors is active, or when a detector not embedded in DetectionPolicy is active
        for(int i =0; i < eventDetectorList.size(); i++){
            String detectorId = eventDetectorList.get(i);
            if(detectorId.equals(firstReservedDetectorId) ||
                    detectorId.equals(secondReservedDetectorId) ||
                    detectorId.equals(cdetectorlibJNI.s5211a37()) ||
                    this.driverModeEnabled) { // no need to check  rest of the event detector list
                return true;
            } else {
                boolean embeddedEventDetector = false;
                for (String eventName : DetectionPolicy.detectorEventNames) {
                    if (eventName.equals(detectorId)) {
                        embeddedEventDetector = true;
                        break;
                    }
                }
                // A detector id that does not appear in DetectionPolicy.detectorEventNames counts
                // as a drive.
                if (!embeddedEventDetector) {
                    return true; // no need to check the rest of the event detector list
                }
            }
        }
        return false;
    }
    /** Returns true if trip is active */
    public boolean isTripActive() {
        return tripActive;
    }

    /** Returns if trip end detector is running currently */
    public boolean isTripEndDetectorRunning() {
        if (tripEndDetector != null) {
            return tripEndDetector.isStopped();
        }
        maybeLogError("Error, trip end detector was not started for this trip");
        // With no trip end detector this reports running, unlike isTripEnded, which reports false.
        return true;
    }

    /** Returns walking status corresponding to current trip */
    public boolean isWalking() {
        if (tripActive) {
            return walking;
        } else {
            maybeLogError("Error, no active trip");
            return false;
        }
    }

    /** Sets walking status of current trip */
    void setWalking(boolean shouldEnable) {
        if (tripActive) {
            this.walking = shouldEnable;
        } else {
            maybeLogError("Cannot update walking status, no active trip");
        }
    }

    /** Only answers while a trip is active, false otherwise */
    @Override
    public boolean checkTripState() {
        if (tripActive) {
            return super.checkTripState();
        }
        maybeLogError("Cannot determine for inactive trip");
        return false;
    }

    /** Returns prod value for detector associated with eventDetectorId*/
    boolean isDetectorEnabled(String eventDetectorId) {
        // Unknown ids count as disabled, so their turns and events are not captured.
        if (!this.detectorStates.containsKey(eventDetectorId)) {
            maybeLogError(StringUtils.concat(
                    "Cannot find prod value for the detector id: ", eventDetectorId));
            return false;
        } else {
            // detectorStates only gets entries through the enable methods, which are allowed only
            // while no trip is active.
            return this.detectorStates.get(eventDetectorId);
        }
    }

    /**
     * Start trip, the trip type classifiers and, when requested,
     * the trip end detector, recording and driver mode.
     * @param tripStartTimestamp trip start time in milliseconds
     */
    public void startTrip(final long tripStartTimestamp,
                          final TripStartReason tripStartReason,
                          final TripDetectionSdkConfig detectorConfig,
                          boolean enableTripEndDetector,
                          boolean enableRecording,
                          boolean enableDriverMode) {
        // Check if any trip is already active
        if (tripActive) {
            maybeLogError("An active trip in progress");
            return;
        }

        // Classifiers start only when a config is given; the tripActive check inside can never be
        // true here because of the early return above.
        if (detectorConfig != null) {
            if (tripActive) {
                maybeLogError("Cannot enable trip classifier during active drive");
            } else if (tripTypeClassifierStarted) {
                maybeLogError("Cannot restart TripTypeClassifier on active instance");
            } else {
                if (Boolean.TRUE.equals(detectorConfig.cyclingClassifierEnabled)) {
                    enableBicyclingDetector();
                    bicyclingDetectorEnabled = true;
                    GallevoLogger.debug(TAG, "startTripTypeClassifier",
                            "Bicycling detector enabled", new Object[]{});
                }
                if (Boolean.TRUE.equals(detectorConfig.transitClassifierEnabled)) {
                    tripTypeClassifier = new TransitDetector(dataStore, taskScheduler,
                            tripStartTimestamp, context);
                }
                if (ModeCheckKt.isUploadCapable(detectorConfig)) {
                    enableDvpDetector();
                    dvpDetectorEnabled = true;
                    GallevoLogger.debug(TAG, "startTripTypeClassifier",
                            "Dvp Detector enabled", new Object[]{});
                }
                if (Boolean.TRUE.equals(detectorConfig.motorcycleFeatureEnabled)) {
                    final VehicleType currentVehicleType = GallevoSharedPreferences
                            .getInstance(context).getCurrentVehicleType();
                    // The motorcycle detector runs only when no vehicle type is known.
                    if (currentVehicleType == null ||
                            currentVehicleType == VehicleType.Unknown) {
                        enableMotorcycleDetector();
                        motorcycleDetectorEnabled = true;
                        GallevoLogger.debug(TAG, "startTripTypeClassifier",
                                "Motorcycle detector enabled", new Object[]{});
                    }
                }
                tripTypeClassifierStarted = true;
            }
        }

        // Cleared on every start so a detector from an earlier trip is not reused when this trip
        // does not enable one.
        this.tripEndDetector = null;
        if (enableTripEndDetector) {
            enableTripEndDetector();
            this.tripEndDetector = new TripEndDetector();
            this.tripEndDetector.start(tripStartTimestamp);
        }

        if (enableRecording) {
            startRecording();
        }

        if (enableDriverMode) {
            enableDriverMode();
        }

        // The callback state is loaded before the native onTripStart, but tripActive is set last;
        // callbacks that come during onTripStart still see an inactive trip and are dropped.
        this.callback.processTripStart(tripStartTimestamp);
        onTripStart(tripStartTimestamp,
                CLibEnumUtil.toCTripStartReason(tripStartReason));

        this.tripStartTimestamp = tripStartTimestamp;
        // Update semaphores
        tripActive = true;
        recordingEnabled = enableRecording;
        driverModeEnabled = enableDriverMode;
    }

    /**
     * Stop trip, the trip type classifiers and the trip end detector.
     * @param timestamp trip end time in milliseconds
     */
    public TripType stopTrip(long timestamp, HighFreqGps endGps,
                             final DriveEndReason tripEndReason) {
        // check if any trip is active
        if (!tripActive) {
            maybeLogError("No active trip in progress");
            // With no active trip, Drive is returned as the default type.
            return TripType.Drive;
        }
        // maybe flush sensor processor sliding window buffer
        this.sensorProcessor.flush();
        onTripEnd(timestamp, endGps != null ? new GpsSnapshot(endGps) : null,
                CLibEnumUtil.toCTripEndReason(tripEndReason));
        // Clears the dedup map and collision timestamp before the classifiers are read and torn
        // down.
        this.callback.processTripEnd();
        // Update semaphores
        tripActive = false;

        TripType tripType = TripType.Drive;
        // Stop trip type classifier to reset trip specific states
        if (tripTypeClassifierStarted) {
            if (!tripTypeClassifierStarted) {
                maybeLogError("Cannot stop TripTypeClassifier without start");
            } else {
                if (tripTypeClassifier != null) {
                    tripTypeClassifier.stop(endGps);
                }
                if (!tripTypeClassifierStarted) {
                    maybeLogError("Trip Type classifier is not started");
                } else {
                    // Priority order - Bicycling, Transit, Motorcycle
                    final ArrayList<TripType> typeByPriority = new ArrayList<>(4);

                    boolean bicyclingDetectorStatus = false;
                    if (bicyclingDetectorEnabled) {
                        bicyclingDetectorStatus = isBicyclingTrip();
                        if (bicyclingDetectorStatus) {
                            typeByPriority.add(TripType.Bicycle);
                        }
                    }

                    boolean transitDetectorStatus = false;
                    if (tripTypeClassifier != null) {
                        transitDetectorStatus = tripTypeClassifier.isInTransit();
                    }

                    if (transitDetectorStatus) {
                        typeByPriority.add(TripType.Transit);
                    }

                    boolean motorcycleDetectorStatus = false;
                    if (motorcycleDetectorEnabled) {
                        motorcycleDetectorStatus = isMotorcycleTrip();
                        if (motorcycleDetectorStatus) {
                            typeByPriority.add(TripType.Motorcycle);
                        }
                    }

                    GallevoLogger.debug(TAG, "getTripType", "Bicycling detector status: %s",
                            new Object[]{bicyclingDetectorStatus});
                    GallevoLogger.debug(TAG, "getTripType", "Transit detector status: %s",
                            new Object[]{transitDetectorStatus});
                    GallevoLogger.debug(TAG, "getTripType", "Motorcycle detector status: %s",
                            new Object[]{motorcycleDetectorStatus});

                    if (!typeByPriority.isEmpty()) {
                        tripType = typeByPriority.get(0);
                    }
                }
                if (bicyclingDetectorEnabled) {
                    disableBicyclingDetector();
                }
                if (dvpDetectorEnabled) {
                    disableDvpDetector();
                }
                if (motorcycleDetectorEnabled) {
                    disableMotorcycleDetector();
                    GallevoLogger.debug(TAG, "stopTripTypeClassifier",
                            "Motorcycle detector disabled", new Object[]{});
                }
                // All classifier flags are reset so that the next startTrip can enable the
                // classifiers again.
                tripTypeClassifierStarted = false;
                bicyclingDetectorEnabled = false;
                tripTypeClassifier = null;
                dvpDetectorEnabled = false;
                motorcycleDetectorEnabled = false;
            }
        }

        if (this.tripEndDetector != null) {
            disableTripEndDetector();
            this.tripEndDetector.stop();
        }

        if (recordingEnabled) {
            stopRecording();
        }

        if (driverModeEnabled) {
            disableDriverMode();
        }

        recordingEnabled = false;
        driverModeEnabled = false;

        return tripType;
    }

    /**
     * Pass the gps to the trip end detector.
     * @param gpsInstance gps instance
     */
    public void processGps(final GPS gpsInstance) {
        // check if trip is active before processing
        if (tripActive) {
            if (this.tripEndDetector != null) {
                tripEndDetector.processGps(gpsInstance);
            }
        } else {
            maybeLogError("Cannot process gps, no active trip");
        }
    }

    /**
     * Pass the high frequency gps to the sensor buffer and the transit detector.
     * @param gpsInstance gps instance
     */
    public void processHighFreqGps(final HighFreqGps gpsInstance) {
        // check if trip is active before processing
        if (tripActive) {
            this.sensorProcessor.onGps(gpsInstance != null ? new GpsSnapshot(gpsInstance) : null);

            if (tripTypeClassifier != null) {
                tripTypeClassifier.onLocation(gpsInstance);
            }
        } else {
            maybeLogError("Cannot process high frequency gps, no active trip");
        }
    }

    /**
     * Pass the motion to the sensor buffer.
     * @param motion motion instance
     */
    public void processMotion(final Motion motion) {
        // check if trip is active before processing
        if (tripActive) {
            this.sensorProcessor.onMotion(motion != null ? new MotionSample(motion) : null);
        } else {
            maybeLogError("Cannot process motion, no active trip");
        }
    }

    public void processAccelerometer(final AccidentRawAccelerometer e) {
        if (tripActive) {
            // Input is ignored silently outside a trip, unlike processGps and processMotion, which
            // log the drop.
            this.sensorProcessor.addMotionSample(e.timestamp, e.accelerationX, e.accelerationY, e.accelerationZ);
            this.accidentTracker.addRawAccelerometer(e);
        }
    }

    public void processAccidentMotion(final AccidentMotion accidentMotion) {
        if (tripActive) {
            this.accidentTracker.addAccidentMotion(accidentMotion);
            this.sensorProcessor.addOrientationSample(
                    accidentMotion.timestamp, accidentMotion.roll,
                    accidentMotion.pitch, accidentMotion.yaw);
        }
    }

    public void processBarometer(final Barometer barometer) {
        if (tripActive) {
            this.dataStore.save(barometer);
            this.sensorProcessor.onPressure(barometer.timestamp, barometer.pressure);
        }
    }

    public void processPhoneState(final DistractedDrivingPhoneState phoneState) {
        if (tripActive) {
            this.sensorProcessor.onStateChange(phoneState.timestamp, phoneState.isScreenActive,
                    phoneState.isUnlocked, phoneState.isCallOngoing, phoneState.isHandsFree);
        }
    }

    public void enableEventDetector(final String eventDetectorId, final boolean shouldCapture,
                                    final String eventName) {
        // Detectors can only be added between trips, so detectorStates does not change while a
        // trip is running.
        if (!tripActive) {
            GallevoLogger.debug(TAG, "enableEventDetector",
                    StringUtils.concat("Enabling event detector with id: ", eventDetectorId),
                    new Object[]{});

            addEventDetector(eventDetectorId, eventName);

            detectorStates.put(eventDetectorId, shouldCapture);
        } else {
            maybeLogError("Cannot enable event during active trip");
        }
    }

    /**
     * Enable the overspeeding psl event detector; only allowed while no trip is active
     */
    public void enableOverspeedingPslDetector(final String detectorId,
                                              final String eventName,
                                              final boolean enable,
                                              final byte[] params) {
        if (!tripActive) {
            GallevoLogger.debug(TAG, "enableOverspeedingPslDetector",
                    StringUtils.concat("Enabling overspeeding psl event detector with id: ",
                            detectorId), new Object[] {});

            // since the params can be null pass empty string instead
            final String paramsString = params == null ? "" :
                    new String(params, StandardCharsets.UTF_8);
            // The length passed is the number of UTF-16 chars in the decoded string, not the
            // number of input bytes.
            addOverspeedingPslEventDetector(detectorId, eventName, paramsString,
                    paramsString.length());

            detectorStates.put(detectorId, enable);
        }
        else {
            maybeLogError("Cannot enable overspeeding psl event during active trip");
        }
    }

    /**
     * Pass an accident-related event to the accident tracker
     */
    void saveEvent(final Event event) {
        // Accident events are linked to the start timestamp of the current trip.
        this.accidentTracker.handleAccidentEvent(event, this.tripStartTimestamp);
    }

    public void setReplayMode(boolean replayMode) {
        this.replayMode = replayMode;
    }

    /**
     * Register DetectorInfo of a client detector in the data store.
     */
    public void registerDetectorInfo(String detectorId, long detectorVersion, boolean priority) {
        DetectorInfo info = new DetectorInfo(detectorId, detectorVersion, priority);
        // Always marks the info as coming from a client model environment.
        info.modelEnvironment = OriginType.Client;

        dataStore.save(info);
    }
}
