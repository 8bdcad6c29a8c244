/*
 * TripManager drives the recording of one drive-tracking session, from the first data point to the
 * saved trip. The TripStateMachine and callers decide when a drive begins or ends.
 * startNewActiveDrive and resumeActiveDrive build an ActiveTrip, start the event replayer and the
 * TripProcessor, replay stored data, then start motion, location, secondary sensors, tap scanning,
 * vehicle tagging and a periodic stats tick. Incoming points arrive through the process* methods,
 * which fan each one out to the active trip, the trip processor and the state machine.
 * stopAndSaveActiveDrive finalizes the trip, tears those services down and schedules an upload.
 * Most state-changing methods synchronize on the instance, and the drive start, resume and stop
 * methods also assert they run on the main thread.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoVehicleType;
import com.gallevo.sdk.cdetectorlib.CStringList;
import com.gallevo.sdk.cdetectorlib.CTripFeatures;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.DistractedDrivingPhoneState;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.PhoneScreenTap;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripAdditionalInfo;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.manager.TripProcessor;
import com.gallevo.sdk.services.LongPendingJobRunner;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-session state: activeTrip, the started services and wakelock, and startedAt. destroy
 * or destroyQuietly ends the session by nulling collaborators and setting stopped.
 */
public final class TripManager {

  /**
   * 10,000 ms between PeriodicTripUpdate runs, each of which publishes fresh drive info.
   */
  private static final long TICK_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);

  /**
   * Non-null from a successful start or resume until stopAndSaveActiveDrive clears it. Both start
   * paths use it as a guard against beginning a second drive.
   */
  private ActiveTrip activeTrip;
  private Runnable tickTask;
  private Context context;
  /**
   * Store that points, events, partial trips and trip info are saved to, and that replay and
   * turn-count lookup read back from.
   */
  private DataStore eventSink;
  private TaskScheduler configStore ;
  private LocalBroadcastManager broadcaster;

  /** Timestamp of the latest Recognized Activity point received */
  private long lastActivityTimestamp = -1 ;

  private TripProcessor tripDetector;
  /**
   * Created lazily by startReplayer and set back to null when a drive stops, so each drive gets a
   * fresh instance.
   */
  private EventManager tripReplayer;
  /**
   * Package-private and nulled by destroy, so the process* methods null-check it before use.
   */
  TripStateMachine driveManager;

  private VehicleTaggingManager tripLog;
  private MotionSensorListener motionSensor;
  private BeaconManager beaconManager;
  private LocationUpdater gpsListener;
  private LocationUpdater highFreqGpsListener;
  private LocationUpdater locationUpdatesPrimary;
  private LocationUpdater locationUpdatesSecondary;
  /**
   * Secondary sensor service. It is created only when null, so repeated starts do not run two
   * instances.
   */
  private SecondaryService tripSensorTask;
  private PartialTripFixer tripStore;
  private DataPointReceiver phoneStateMonitor;
  private PhoneScreenTapManager backgroundScanner;
  /**
   * Set once by destroy or destroyQuietly. Manual drive calls and recognized activities are
   * ignored afterwards.
   */
  private boolean stopped;
  /**
   * Non-null only while a wakelock holder exists. It is released and nulled at trip end or when
   * recording is disabled at start.
   */
  private WakeLockHolder wakeLockHolder;
  /**
   * Wall-clock time this manager was built. It serves as the reference when looking up stored
   * partial trips and as the end of resume replay and of the missing-section event.
   */
  private long startedAt;
  /**
   * Pairs startMaybeInDriveTrip with endMaybeInDriveTrip so the trip processor is not started
   * twice or stopped without a start. Those two methods read and write it without synchronizing.
   */
  private boolean maybeInDriveActive;

  /**
   * Builds the collaborators in dependency order. The TripProcessor must exist before the state
   * machine that receives it. startedAt must be taken before PartialTripFixer, which is given it.
   */
  public TripManager(Context context,
      GallevoDriveDetectionMode gallevoDriveDetectionMode,
      DataStore dataStore, SettingsWatcher sensorManager, TaskScheduler configStore) {
    GallevoSharedPreferences prefs = GallevoSharedPreferences.getInstance(context);
    // Stores the application context, so services started later are not tied to the lifetime of
    // the caller's context.
    this.context = context.getApplicationContext();
    this.eventSink = dataStore;
    this.configStore = configStore;

    this.broadcaster = LocalBroadcastManager.getInstance(this.context);
    this.tripDetector = TripProcessor.create(dataStore, configStore, this.context);
    this.beaconManager = new BeaconManager(this.context, sensorManager);
    // Beacon scanning begins as soon as the manager exists, independent of any drive.
    this.beaconManager.start(this.context);
    // The state machine receives this manager and calls back into it to start and stop drives.
    this.driveManager = new TripStateMachine(gallevoDriveDetectionMode, this, configStore,
        tripDetector, this.context);
    this.phoneStateMonitor = new DataPointReceiver(this);
    // Registers for local broadcasts; destroy and destroyQuietly unregister it.
    this.phoneStateMonitor.register(broadcaster);
    this.startedAt = Clock.currentTimeMillis();
    this.tripStore = new PartialTripFixer(
        this.context, dataStore, prefs, configStore, this.startedAt);
    this.tripLog = new VehicleTaggingManager(context, dataStore);
  }

  /**
   * Starts phone-tap detection only when a tap event is pending and the device supports detection.
   * Otherwise nothing is scheduled.
   */
  private void startBackgroundScan() {
    if (PhoneScreenTapDetector.hasPendingPhoneTapEvent(context,
        GallevoImpl2.peekInstance().getDatabase().getSdkConfig())
        && PhoneScreenTapDetector.isSupportedOnDevice(context)) {
      if (backgroundScanner == null) {
        backgroundScanner = new PhoneScreenTapManager(context);
      }
      // Start the scanner on the main thread.
      Handler handler = new Handler(context.getMainLooper());
      // The runnable re-checks the field because a stop posted earlier runs first on the same
      // looper and nulls it. With stop then start queued, stop clears the scanner and start then
      // creates a new one.
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (backgroundScanner == null) {
            backgroundScanner = new PhoneScreenTapManager(context);
          }
          backgroundScanner.startTapDetection();
        }
      });
    }
  }

  /**
   * Does nothing when no scanner exists. Otherwise the stop is queued behind any pending start, so
   * a start followed by a stop ends with no scanner running.
   */
  private void stopBackgroundScan() {
    if (backgroundScanner != null) {
      // Stop scanner on the main thread, since it was started on the main thread.
      new Handler(context.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          // Reads the field again inside the runnable, because a later queued start may have
          // replaced it after this stop was posted.
          PhoneScreenTapManager scanner = backgroundScanner;
          if (scanner != null) {
            scanner.stopTapDetection();
            backgroundScanner = null;
          }
        }
      });
    }
  }

  /**
   * Reads activeTrip.trip directly, so callers must have an active drive.
   */
  public void recordGps(GPS point) {
    SdkDispatcher.dispatchTripLocation(context, activeTrip.trip, point);
  }

  public VehicleTaggingManager getTripLog() {
    return tripLog;
  }

  /**
   * Restricted to the main thread, where drives are started, resumed and stopped.
   */
  public ActiveTrip getActiveTrip() {
    ThreadAssertions.assertOnMainThread();
    return activeTrip;
  }
  
  public TripStateMachine getDriveManager() { return driveManager; }

  /** When this drive-tracking session was created; data newer than this belongs to it. */
  public long getStartedAt() { return startedAt; }

  /**
   * Wraps a partial wakelock and remembers when it was taken, so release can report how long it
   * was held.
   */
  private final class WakeLockHolder {
    long acquiredAt;
    PowerManager.WakeLock wakeLock = null;

    void acquire() {
      PowerManager pm = (PowerManager) context.getSystemService(
          Context.POWER_SERVICE);
      // Without a PowerManager no lock is taken, and a later release returns early because
      // wakeLock is still null.
      if (pm == null) {
        return;
      }
      String tag = "com.gallevo.sdk:zd_wakelock";
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
      if (wakeLock != null) {
        wakeLock.acquire();
      }
      // The timestamp is recorded even when newWakeLock returned null. release then still returns
      // early because no lock exists.
      this.acquiredAt = Clock.currentTimeMillis();
    }

    void release() {
      if (wakeLock == null) {
        return;
      }
      this.wakeLock.release();
      // Broadcasts the held duration. For example, acquired at 1,000 and released at 61,000 gives
      // 60,000 ms.
      sendWakeLockEvent(TripManager.this, Clock.currentTimeMillis() - this.acquiredAt);
      this.wakeLock = null;
    }
  }

  /**
   * Resumes the last valid partial trip, if there is one: restarts the tick task,
   * location updates and other services.
   */
  public void resumeActiveDrive() {
    // The whole resume runs under the instance lock, so process* calls cannot interleave with a
    // half-built drive.
    synchronized (this) {
      ThreadAssertions.assertOnMainThread();
      // Without a stored partial trip there is nothing to resume.
      PartialTrip partialTrip =
          PartialTripFixer.getLastValidPartialTrip(eventSink, this.startedAt);
      if (partialTrip == null) {
        return;
      }
      // A drive already in memory blocks the resume. The caller must stop it first.
      if (this.activeTrip != null) {
        GallevoLogger.debugTagged("TripManager", "resumeActiveDrive",
            "Tried to resume a drive without stopping the last one");
        return;
      }

      GallevoImpl2 gallevoImpl = GallevoImpl2.getInstance(context);
      // A null GallevoImpl2 does not block the resume. Only an explicit failure to start the trip
      // service aborts it, and that happens before the wakelock is taken.
      if (gallevoImpl != null && !gallevoImpl.startPlatformService(context, 1)) {
        GallevoLogger.debugTagged(
          "TripManager", "resumeActiveDrive",
          "Failed to start the trip service. Drive resume failed.");
        return;
      }

      GallevoSharedPreferences sharedPrefs = GallevoSharedPreferences.getInstance(context);
      // The wakelock follows the recording setting. When recording is disabled, any lock left from
      // earlier is released rather than kept.
      if (SdkConfigUtil.isRecordingEnabled(sharedPrefs.getSdkConfig())) {
        GallevoLogger.debugTagged("TripManager", "resumeActiveDrive", "Acquiring wakelock");
        if (this.wakeLockHolder == null) {
          this.wakeLockHolder = new WakeLockHolder();
          this.wakeLockHolder.acquire();
        }
      } else {
        GallevoLogger.debugTagged("TripManager", "resumeActiveDrive", "NOT Acquiring wakelock");
        if (this.wakeLockHolder != null) {
          this.wakeLockHolder.release();
          this.wakeLockHolder = null;
        }
      }

      // Stops any running services before starting new ones. startLocationUpdates replaces the
      // primary provider unconditionally, so stopping first keeps the older provider from being
      // dropped while still running.
      stopLocationUpdates();
      stopTripTimer();
      stopTripSensorTask();
      stopBackgroundScan();

      BeaconScanner.stopBeaconScan(context);
      GallevoLogger.debugTagged("TripManager", "resumeActiveDrive",
              "stopBeaconScan method was called on resume of an active drive.");

      // Rebuilds the in-memory drive from the stored partial trip, keeping its original start
      // time, ids, start reason and vehicle type.
      activeTrip = ActiveTrip.create(partialTrip.timestamp, partialTrip.trackingId,
          partialTrip.sessionId, partialTrip.insurancePeriod, partialTrip.tripStartReason, context,
          partialTrip.vehicleType);
      sharedPrefs.setCurrentVehicleType(partialTrip.vehicleType);
      BluetoothDevices.updateConnectedDevicesBeforeTripStart(context);

      // The replayer must exist before replay, since its phone detectors are passed to
      // replayTripData below.
      startReplayer(partialTrip.timestamp);
      this.tripDetector.startTrip(partialTrip.timestamp, partialTrip.tripStartReason,
          TripUtil.getTripConfig(partialTrip, context), partialTrip.isAutoStart(), true,
          TripUtil.isDebugLoggingEnabled(context));
      List<DataDetector> tripDetectors = tripReplayer.getPhoneDetectors();
      long endTimestamp = this.startedAt;
      boolean replayTillPresent = true;
      // The flag ends up false when the partial trip began at most 5,400,000 ms (90 minutes) ago,
      // so all data kinds are replayed. An older trip, for example one started 7,200,000 ms ago,
      // keeps it true and only GPS and high-frequency GPS are replayed. The replay runs from the
      // trip start up to startedAt.
      if ((Clock.currentTimeMillis() - partialTrip.timestamp) <= 5400000) {
        replayTillPresent = false;
      }
      this.replayTripData(tripDetectors, partialTrip.timestamp, endTimestamp, replayTillPresent);
      startMotionSensor();
      startLocationUpdates();
      // Re-entering the same lock is allowed, and the outer block already holds it.
      synchronized (this) {
        if (tripSensorTask == null) {
          this.tripSensorTask = GeofenceManagerFactory.createSecondaryService(context, eventSink);
          this.tripSensorTask.start();
        }
      }

      // Tap scanning starts only when the replayer has a tap detector.
      if (tripReplayer.hasTapDetector()) {
        startBackgroundScan();
      }

      tripLog.startTagging();

      // starting periodic 10 seconds ticks
      // to update the drive stats
      tickTask = new PeriodicTripUpdate(partialTrip.timestamp);
      tickTask.run();

      GPS gps = activeTrip.previousGps;
      // The missing section starts at the last GPS fix known to the trip, or at the trip start
      // when there is none, and ends at startedAt. That covers the gap before this manager
      // existed.
      long timestampStart = (gps == null) ? partialTrip.timestamp : gps.timestamp;
      Event.Builder builder = new Event.Builder(InternalEventType.MissingTripSection,
          null, timestampStart, false)
          .setTimestampEnd(this.startedAt);
      if (gps != null) {
        // The only known position for the gap is the last fix, so it is used for both start and
        // end.
        builder.setStartLocation(gps.latitude, gps.longitude).setEndLocation(gps.latitude,
            gps.longitude);
      }
      Event missingEvent = builder.build();
      this.eventSink.save(missingEvent);
      // The event is saved before dispatch, so listeners are told about a stored event.
      SdkDispatcher.dispatchTripEvent(context, activeTrip.trip, missingEvent);

      (new LongPendingJobRunner(context)).runLongPendingJobs();
      GallevoLogger.debugTagged("TripManager", "resumeActiveDrive", "Resumed active drive");
    }
  }

  /**
   * Self-rescheduling tick tied to one drive's start timestamp. When that drive ends, or a drive
   * with another start replaces it, the check fails and the chain stops. For example, a tick
   * created for start 1,000 stops once activeTrip.trip.timestamp is 2,000.
   */
  private final class PeriodicTripUpdate implements Runnable {
    private final long startTimestamp;

    private PeriodicTripUpdate(long startTimestamp) {
      this.startTimestamp = startTimestamp;
    }

    @Override
    public void run() {
      if (activeTrip != null && activeTrip.trip.timestamp == this.startTimestamp) {
        // update drive stats
        ActiveDriveInfoHolder driveInfoHolder = new ActiveDriveInfoHolder();
        // Each tick builds a new snapshot of the drive info and registers it with the SDK
        // instance. Trip end later registers null.
        driveInfoHolder.setActiveDriveInfo(activeTrip.buildDriveInfo());
        GallevoImpl2 gallevoImpl = GallevoImpl2.peekInstance();
        if (gallevoImpl != null) {
          gallevoImpl.registerListener(driveInfoHolder);
        }
        // Reposts this same object 10,000 ms later. The condition above keeps the repetition from
        // outliving its drive.
        ZdHandlers.postWithContextDelayed(context, this, TICK_INTERVAL_MILLIS);
      }
    }
  }

  /**
   * Closes out the stored partial trip without the full stop path. It records the vehicle point,
   * stops tagging and saves the partial trip as complete. It dereferences the partial trip, so one
   * must exist.
   */
  public synchronized void refreshTrip() {
    PartialTrip partialTrip =
        PartialTripFixer.getLastValidPartialTrip(eventSink, this.startedAt);
    this.tripLog.recordVehiclePoint(partialTrip.timestamp);

    this.tripLog.stopTagging();
    this.tripStore.savePartialTripAsComplete(partialTrip);
  }

  /**
   * processBufferedGps turns delivery back on.
   */
  public synchronized void pauseEventDelivery() {
    this.eventSink.setEventDeliveryEnabled(false);
  }

  /**
   * This method will stop location updates and release the resources
   */
  public synchronized void stopAndResetLocation() {
    if (gpsListener != null) {
      this.gpsListener.stopAndReset(this.context);
      gpsListener = null;
    }
    if (highFreqGpsListener != null) {
      highFreqGpsListener.stopAndReset(context);
      highFreqGpsListener = null;
    }

    if (locationUpdatesPrimary != null) {
      this.locationUpdatesPrimary.stopAndReset(this.context);
      locationUpdatesPrimary = null;
    }

    if (locationUpdatesSecondary != null) {
      this.locationUpdatesSecondary.stopAndReset(this.context);
      locationUpdatesSecondary = null;
    }
  }

  /**
   * This method should stop location updates
   */
  public synchronized void stopLocationUpdates() {
    GallevoLogger.debugTagged("TripManager", "stopLocationUpdates", "Stopping Location Updates");
    if (gpsListener != null) {
      this.gpsListener.stop(this.context);
      gpsListener = null;
    }

    if (highFreqGpsListener != null) {
      highFreqGpsListener.stop(context);
      highFreqGpsListener = null;
    }

    if (locationUpdatesPrimary != null) {
      this.locationUpdatesPrimary.stop(this.context);
      locationUpdatesPrimary = null;
    }

    if (locationUpdatesSecondary != null) {
      this.locationUpdatesSecondary.stop(this.context);
      locationUpdatesSecondary = null;
    }
  }

  /** This method should stop motion updates */
  public synchronized void stopTripTimer() {
    if (motionSensor != null) {
      motionSensor.stop();
      motionSensor = null;
    }
  }

  /**
   * Releases the collaborators and marks the manager stopped, stopping the state machine through
   * stop(). It dereferences the fields it then nulls, so it can run only once. It does not end an
   * active drive or stop location and sensor services.
   */
  public synchronized void destroy() {
    this.tripStore = null;

    this.phoneStateMonitor.unregister(this.broadcaster);
    this.phoneStateMonitor = null;

    this.driveManager.stop();
    this.driveManager = null;

    this.beaconManager.stop(context);
    this.beaconManager = null;

    this.tripLog = null;
    this.tripDetector = null;
    this.stopped = true;
  }

  /**
   * Same teardown as destroy, except the state machine is shut down through teardown() instead of
   * stop().
   */
  public synchronized void destroyQuietly() {
    this.tripStore = null;

    this.phoneStateMonitor.unregister(this.broadcaster);
    this.phoneStateMonitor = null;

    this.driveManager.teardown();
    this.driveManager = null;

    this.beaconManager.stop(context);
    this.beaconManager = null;

    this.tripLog = null;
    this.tripDetector = null;
    this.stopped = true;
  }

  /**
   * This method should stop secondary sensors for trip tracking
   */
  public synchronized void stopTripSensorTask() {
    if (tripSensorTask != null) {
      tripSensorTask.stop();
      tripSensorTask = null;
    }
  }

  /** Start location updates */
  public synchronized void startLocationUpdates() {
    if (this.gpsListener == null) {
      LocationUpdater listener;
      if (LocationUpdateSupport.isAvailable(context)) {
        listener = LocationUpdateManager.createEstimatedSpeedManager(context, eventSink);
      } else {
        listener = new NoOpActivityUpdater();
      }
      this.gpsListener = listener;
      listener.start(context);
    } else {
      this.gpsListener.setInterval(TimeIntervals.getOneSecondMillis());
    }

    // The buffered primary provider is created on every call, which is why the drive start paths
    // call stopLocationUpdates first.
    this.locationUpdatesPrimary =
        GeofenceManagerFactory.createBufferedHmsLocationProvider(context, eventSink);
    this.locationUpdatesPrimary.start(context);

    // The remaining providers run only if the diagnostics flag is enabled.
    SdkConfig sdkConfig = GallevoSharedPreferences.getInstance(context).getSdkConfig();
    boolean diagnosticsEnabled = SdkConfigUtil.isDiagnosticsEnabled(sdkConfig);
    // The secondary provider and high-frequency GPS run only when diagnostics are enabled. With
    // diagnostics off, their fields keep whatever they held before.
    if (diagnosticsEnabled) {

      this.locationUpdatesSecondary = GeofenceManagerFactory.createHmsLocationProvider(context, eventSink);
      locationUpdatesSecondary.start(context);

      if (this.highFreqGpsListener == null) {
        LocationUpdater listener;
        if (LocationUpdateSupport.isAvailable(context)) {
          listener = LocationUpdateManager.createHighFreqManager(context, eventSink);
        } else {
          listener = new NoOpActivityUpdater();
        }
        this.highFreqGpsListener = listener;
        listener.start(context);
      } else {
        // An existing high-frequency listener is reused with its interval set to 500 ms.
        this.highFreqGpsListener.setInterval(500L);
      }
    }
  }

  /**
   * Notify all listeners with all the buffered GPS points.
   */
  public synchronized void processBufferedGps(List<GPS> points) {
    this.eventSink.setEventDeliveryEnabled(true);
    if (points != null) {
      for (GPS point : points) {
        this.eventSink.addDataPoint(point);
      }
    }
  }

  /**
   * Start motion updates
   */
  public synchronized void startMotionSensor() {
    // Creates the motion sensor only when none is running, so repeated calls are harmless.
    if (motionSensor == null) {
      motionSensor = GeofenceManagerFactory.createPrimaryService(context, this.eventSink);
      motionSensor.start();
    }
  }

  /**
   * Begins a fresh drive. Unlike resumeActiveDrive, it continues after logging when the platform
   * service fails to start, and it writes a new partial trip so the drive can later be resumed or
   * finalized.
   */
  public void startNewActiveDrive(String trackingId, Long timestamp, TripStartReason startReason) {
    synchronized(this) {
      ThreadAssertions.assertOnMainThread();
      if (activeTrip != null) {
        GallevoLogger.debugTagged("TripManager", "startNewActiveDrive", TripManager
            .class.getName() + ":Tried to start a new active drive without stopping the last one");
        return;
      }

      GallevoImpl2 gallevoImpl = GallevoImpl2.getInstance(context);
      // A failed service start is only logged here and does not abort the drive.
      if (gallevoImpl != null && !gallevoImpl.startPlatformService(context, 1)) {
        GallevoLogger.debugTagged(
          "TripManager", "startNewActiveDrive", "Failed to start the trip service in IN_DRIVE.");
      }

      // SDK specific calls below
      GallevoSharedPreferences sharedPrefs = GallevoSharedPreferences.getInstance(context);
      if (SdkConfigUtil.isRecordingEnabled(sharedPrefs.getSdkConfig())) {
        GallevoLogger.debugTagged("TripManager", "startNewActiveDrive", "Acquiring wakelock");
        if (this.wakeLockHolder == null) {
          this.wakeLockHolder = new WakeLockHolder();
          this.wakeLockHolder.acquire();
        }
      } else {
        GallevoLogger.debugTagged("TripManager", "startNewActiveDrive", "NOT Acquiring wakelock");
        if (this.wakeLockHolder != null) {
          this.wakeLockHolder.release();
          this.wakeLockHolder = null;
        }
      }
      // Stops any running services first, for the same reason as in resumeActiveDrive.
      stopLocationUpdates();
      stopTripTimer();
      stopTripSensorTask();
      stopBackgroundScan();

      BeaconScanner.stopBeaconScan(context);
      GallevoLogger.debugTagged("TripManager", "startNewActiveDrive",
              "stopBeaconScan method was called on start of a new active drive.");

      long currentTimeMillis;
      // A null timestamp starts the drive now. A given timestamp can date the drive earlier than
      // the call.
      if (timestamp == null) {
        currentTimeMillis = Clock.currentTimeMillis();
      } else {
        currentTimeMillis = timestamp.longValue();
      }

      VehicleType vehicleType;
      GallevoConfiguration gallevoConfiguration =
          GallevoSharedPreferences.getInstance(context).getGallevoConfiguration();
      // A missing configuration, or a configuration without a vehicle type, falls back to Unknown.
      // Otherwise the configured value is mapped through VehicleType.findByValue.
      if (gallevoConfiguration == null) {
        vehicleType = VehicleType.Unknown;
      } else {
        GallevoVehicleType galleVoVehicleType =
                gallevoConfiguration.getDriverAttributes().getVehicleType();
        if (galleVoVehicleType == null) {
          vehicleType = VehicleType.Unknown;
        } else {
          vehicleType = VehicleType.findByValue(galleVoVehicleType.getValue());
        }
      }

      sharedPrefs.setCurrentVehicleType(vehicleType);
      BluetoothDevices.updateConnectedDevicesBeforeTripStart(context);

      // The replayer is started with the drive's start time before the ActiveTrip and the
      // processor trip exist.
      startReplayer(currentTimeMillis);
      activeTrip = ActiveTrip.create(currentTimeMillis,
        trackingId, sharedPrefs.getSessionId(), sharedPrefs.getInsurancePeriod(),
              startReason, context, vehicleType);

      // The processor trip starts at the same timestamp as the ActiveTrip, so both describe the
      // same interval.
      this.tripDetector
          .startTrip(currentTimeMillis, startReason, TripUtil.getTripConfig(activeTrip.trip, context),
          activeTrip.trip.isAutoStart(),
                  true, TripUtil.isDebugLoggingEnabled(context));
      // mark each pending on/off event at the trip start
      CStringList cStringList = this.tripDetector.getPendingEventKeys();
      // Marks each key returned by getPendingEventKeys at the trip start time with a true flag. An
      // empty list marks nothing.
      for (int index = 0; index < cStringList.size(); index++) {
        this.tripDetector.markEvent(cStringList.get(index), currentTimeMillis,
                true);
      }

      // gallevoImpl may be null here, as the check above allowed, so the flag is set through
      // sharedPrefs, the same preferences instance.
      sharedPrefs.setPartialTripExists(true);
      // Saves the partial trip and flushes at once. resumeTrip and resumeActiveDrive find it
      // through PartialTripFixer, and stopAndSaveActiveDrive reads it back by start timestamp for
      // turn counts.
      eventSink.save(new PartialTrip(activeTrip.trip));
      eventSink.flush(true);

      // Auto-started drives replay every data kind stored from the start timestamp up to now
      // through the replayer's detectors. Manual drives skip replay.
      if (activeTrip.trip.isAutoStart()) {
        GallevoLogger.debugTagged("TripManager", "startNewActiveDrive", "Replaying data on trip start");
        replayTripData(tripReplayer.getDetectors(), currentTimeMillis, Clock.currentTimeMillis(), false);
      }

      startMotionSensor();
      startLocationUpdates();
      synchronized (this) {
        if (tripSensorTask == null) {
          this.tripSensorTask = GeofenceManagerFactory.createSecondaryService(context, eventSink);
          this.tripSensorTask.start();
        }
      }

      if (tripReplayer.hasTapDetector()) {
        startBackgroundScan();
      }

      tripLog.startTagging();

      // starting periodic 10 seconds ticks
      // to update the drive stats
      tickTask = new PeriodicTripUpdate(currentTimeMillis);
      tickTask.run();
      (new LongPendingJobRunner(context)).runLongPendingJobs();

      GallevoLogger.debugTagged("TripManager", "startNewActiveDrive", "Started active drive.");
      return;
    }
  }

  /**
   * Returns without action once the manager is destroyed. Otherwise it delegates to the state
   * machine.
   */
  public synchronized void stopManualDrive() {
    if (stopped) {
      new IllegalStateException("TripManager is stopped.");
      return;
    }
    GallevoLogger.debugTagged("TripManager", "stopManualDrive", "Manual drive stopped");
    this.driveManager.stopManualDrive();
  }

  /** Start a trip for the state machine */
  public synchronized void startManualDrive(String trackingId) {
    if (stopped) {
      new IllegalStateException("TripManager is stopped.");
      return;
    }
    GallevoLogger.debugTagged("TripManager", "startManualDrive",
      StringUtils.concat("Manual drive started with : ", trackingId));
    this.driveManager.startManualDrive(trackingId);
  }

  /**
   * Decides how the state machine starts. With no stored partial trip it starts normally in the
   * given state. With a partial trip idle for 300,000 ms (5 minutes) or more, it ends it; for
   * example, 360,000 ms leads to END. Otherwise it resumes it and broadcasts how long the trip was
   * idle.
   */
  public synchronized void resumeTrip(TripState state, String activityChanel,
                               ActivityChange activityChange) {
    PartialTrip partialTrip =
        PartialTripFixer.getLastValidPartialTrip(eventSink, startedAt);
    if (partialTrip == null) {
      // start a new trip
      driveManager.start(state, activityChanel, activityChange);
    } else {
      // -1 means the idle time could not be determined cheaply. In that case the trip is resumed,
      // and the duration is then computed with getTrailingIdleMillis for the broadcast.
      Long trailingIdleDuration = tripStore.getTrailingIdleMillisOrNegative(partialTrip);
      if (trailingIdleDuration != -1 && trailingIdleDuration >= 300000L) {
        // if the known idle time is at least 5 minutes,
        // the partial drive is ended
        driveManager.start(TripState.PARTIAL_TRIP, null, new ActivityChange(partialTrip.tripStartReason));
        driveManager.transitionTo(TripState.END);
      } else {
        String timestampLabel = TripStartReason.Auto.name();
        if (trailingIdleDuration == -1) {
          trailingIdleDuration = tripStore.getTrailingIdleMillis(partialTrip);
        }
        // resume the partial trip in the drive manager
        if (partialTrip.isAutoStart()) {
          // Auto-started partial trips enter PARTIAL_TRIP and then move to IN_DRIVE or END.
          driveManager.start(TripState.PARTIAL_TRIP, null, new ActivityChange(partialTrip.tripStartReason));
          GallevoImpl2 gallevoImpl = GallevoImpl2.getInstance(context);
          if (gallevoImpl != null) {
            gallevoImpl.getSensorManager();
            // An auto-started partial trip returns to IN_DRIVE only when the device is eligible
            // and a drive is still likely. Otherwise, and when there is no GallevoImpl2 instance,
            // it goes to END.
            boolean resumeInDrive = AndroidApiHelper.hasDetectionPermissions(context)
                && DriveStateChecks.isLikelyInDrive(context);
            if (resumeInDrive) {
              driveManager.transitionTo(TripState.IN_DRIVE);
            } else {
              driveManager.transitionTo(TripState.END);
            }
          } else {
            driveManager.transitionTo(TripState.END);
          }
        } else {
          // Manually started partial trips are restarted as manual drives under their stored
          // tracking id, and the broadcast label becomes Manual.
          driveManager.start(TripState.PARTIAL_TRIP, null, new ActivityChange(partialTrip.tripStartReason));
          timestampLabel = TripStartReason.Manual.name();
          driveManager.startManualDrive(partialTrip.trackingId);
        }
        // Broadcasts the start kind, Auto or Manual, together with the trailing idle duration,
        // under the "drive_resumes_event" action and extra key.
        LabeledTimestamp labeledTimestamp = new LabeledTimestamp(timestampLabel, trailingIdleDuration);
        Intent intent = new Intent();
        intent.setAction("drive_resumes_event");
        intent.putExtra("drive_resumes_event", labeledTimestamp);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      }
    }
  }

  /**
   * Creates and starts the replayer only when none exists. A second call during the same drive
   * keeps the first instance and ignores the new start timestamp.
   */
  private synchronized void startReplayer(long startTimestamp) {
    if (this.tripReplayer == null) {
      GallevoSharedPreferences prefs = GallevoSharedPreferences.getInstance(context);
      this.tripReplayer = new EventManager(
          context, eventSink, LocalBroadcastManager.getInstance(context),
          prefs.getSdkConfig(), tripDetector);
      this.tripReplayer.startEventDetection(startTimestamp);
    }
  }

  /**
   * Feeds stored data between the two timestamps through a DataPointRouter to the processor and
   * the given detectors. The processor is put in replay mode for the duration of the routing.
   */
  private void replayTripData(List<DataDetector> detectors, long startTimestamp,
      long endTimestamp, boolean replayOnlyGPSData) {
    GallevoLogger.debugTagged("TripManager", "replayTripData", "Replaying data");
    DataPointRouter dataPointRouter = new DataPointRouter(activeTrip, tripDetector, detectors);

    // Get GPS iterator
    GpsFilterIterator<GPS> gpsIterator =
        new GpsFilterIterator<GPS>(eventSink, startTimestamp, endTimestamp, true,
            GPS.class);

    // High-frequency GPS is replayed on both paths, alongside regular GPS.
    GpsFilterIterator<HighFreqGps> highFreqGpsIterator = new GpsFilterIterator<HighFreqGps>(
            eventSink, startTimestamp, endTimestamp, false, HighFreqGps.class);

    // Get PhoneScreenTap iterator
    EventIterator<PhoneScreenTap> phoneTapIterator = null;

    // GPS-only replay passes no motion or tap iterators, so only the two GPS streams are routed.
    if (replayOnlyGPSData) {
      GallevoLogger.debugTagged("TripManager", "replayTripData", "Replaying only GPS data");
      this.tripDetector.setReplayMode(true);
      dataPointRouter.route(gpsIterator, /* motion*/null,
          /* phoneTaps*/null, highFreqGpsIterator);
      this.tripDetector.setReplayMode(false);
      return;
    }

    // Get Motion iterator
    EventIterator<Motion> motionIterator = null;
    // Motion is read from the store only when the router reports motion enabled. Otherwise null is
    // routed.
    if (dataPointRouter.isMotionEnabled()) {
      motionIterator = new EventIterator<Motion>(eventSink, Motion.class,
          startTimestamp, endTimestamp);
    }

    if (dataPointRouter.hasTapListener()) {
      // Tap replay begins at the timestamp TripUtil derives from the last stored phone tap in the
      // window, not at startTimestamp.
      long timestamp =
          TripUtil.getTimestampAfterLastPhoneTap(eventSink, startTimestamp, endTimestamp);
      phoneTapIterator = new EventIterator<PhoneScreenTap>(eventSink, PhoneScreenTap.class,
          timestamp, endTimestamp);
    }

    // Replay mode is switched off right after routing, so live points arriving later are processed
    // normally.
    this.tripDetector.setReplayMode(true);
    dataPointRouter.route(gpsIterator, motionIterator,
        phoneTapIterator, highFreqGpsIterator);
    this.tripDetector.setReplayMode(false);
  }

  /**
   * Ends the active drive, stores it and releases the resources used for recording it.
   *
   * @param reason
   *          reason for ending the drive
   */
  public void stopAndSaveActiveDrive(String reason) {
    // Finalizing runs under the instance lock. A call with no active drive returns at once.
    synchronized (this) {
      ThreadAssertions.assertOnMainThread();
      if (activeTrip == null) {
        return;
      }
      long candidateEndTimestamp;
      // Manual drives end now. Auto drives use the last valid GPS fix, but only if it is later
      // than the trip start; otherwise -1 drops it from the max below. For example, start 1,000
      // and last fix 900 gives -1, and a last data time of 5,000 then sets the end to 5,000.
      if (activeTrip.isManual) {
        candidateEndTimestamp = Clock.currentTimeMillis();
      } else if (activeTrip.lastValidGps != null) {
        candidateEndTimestamp = activeTrip.lastValidGps.timestamp;
        if (candidateEndTimestamp <= activeTrip.trip.timestamp) {
          candidateEndTimestamp = -1;
        }
      } else {
        candidateEndTimestamp = -1;
      }
      // choose the maximum end timestamp from available options
      long latestEndTimestamp =
          Math.max(this.tripDetector.getLastDataTimestamp(), candidateEndTimestamp);
      // A "MaxTripTime" stop ends the trip at start + 57,599,000 ms (16 hours minus one second).
      // For example, start 0 gives end 57,599,000. Any other reason uses the latest end computed
      // above.
      long driveEndtimestamp = reason.equals("MaxTripTime")
          ? activeTrip.trip.timestamp + 57599000L : latestEndTimestamp;

      // Manual drives count as detected ends and are always typed Drive. Auto drives take their
      // type from stopTrip and their detected-end flag from isTripEnded.
      if (activeTrip.isManual) {
        tripDetector.stopTrip(driveEndtimestamp, activeTrip.getHighFreqGps(),
            TripUtil.tripEndReasonFromString(reason));
        activeTrip.end(reason, true, this.eventSink, driveEndtimestamp);
        activeTrip.trip.tripTypeV2 = TripType.Drive;
      } else {
        activeTrip.trip.tripTypeV2 = tripDetector.stopTrip(driveEndtimestamp, activeTrip.getHighFreqGps(),
            TripUtil.tripEndReasonFromString(reason));
        boolean didDetectTripEnd = tripDetector.isTripEnded();
        activeTrip.end(reason, didDetectTripEnd, this.eventSink, driveEndtimestamp);
      }
      // Manual drives record the end itself as the decision time. Auto drives record the current
      // time.
      activeTrip.trip.tripEndDecisionTimestamp = activeTrip.isManual ? driveEndtimestamp
          : Clock.currentTimeMillis();
      GallevoImpl2 gallevoImpl = GallevoImpl2.getInstance(context);
      if (gallevoImpl != null) {
        // Clears the drive-info listener that the periodic ticks registered.
        gallevoImpl.registerListener(null);
      }

      Trip endedTrip = activeTrip.trip;
      long timestampEnd = endedTrip.timestampEnd;
      // The replayer is stopped at the trip's stored end and dropped, so the next drive creates a
      // fresh one.
      synchronized (this) {
        if (this.tripReplayer != null) {
          this.tripReplayer.stop(timestampEnd);
          this.tripReplayer = null;
        }
      }
      stopTripTimer();
      stopTripSensorTask();
      stopBackgroundScan();

      // A "Teardown" stop resets the location providers. Other reasons only stop them.
      if ("Teardown".equals(reason)) {
        stopAndResetLocation();
      } else {
        stopLocationUpdates();
      }

      GallevoSharedPreferences prefs = GallevoSharedPreferences.getInstance(context);
      endedTrip.state = Trip.TripState.ENDED;
      // Mount statistics are read from the processor after stopTrip. The final trip type comes
      // from TripUtil.getTripType, applied after the earlier assignments.
      endedTrip.nonIdleTimeMillis = tripDetector.getMountStats().getNonIdleTimeMillis();
      endedTrip.mountFraction = tripDetector.getMountStats().getMountFraction();
      endedTrip.phonePosition = TripUtil.getMountType(endedTrip);
      endedTrip.tripTypeV2 = TripUtil.getTripType(eventSink, endedTrip);

      // Turn counts are copied from the stored partial trip. When it is missing, the error is
      // logged and both counts are set to zero.
      Trip savedPartialTrip =
          eventSink.getDataPoint(PartialTrip.class, endedTrip.timestamp);
      if (savedPartialTrip == null) {
        Exception e = new IllegalStateException(
            String.format("Partial trip not found in db for trip with start timestamp %s " +
                    "at trip end",
                endedTrip.timestamp));
        GallevoLogger.error("TripManager", "stopAndSaveActiveDrive", e.getMessage());

        // Without the partial trip in the db the turn counts are unknown.
        endedTrip.numLeftTurns = 0;
        endedTrip.numRightTurns = 0;
      } else {
        endedTrip.numLeftTurns = savedPartialTrip.numLeftTurns;
        endedTrip.numRightTurns = savedPartialTrip.numRightTurns;
      }

      TripUtil.setDebugTimestampOnAccident(prefs, eventSink, endedTrip);

      // flush event buffer
      eventSink.flush(true);

      // Logs the delay between the trip end and the moment it was saved. For example, an end at
      // 36,000,000 and a save at 36,030,000 gives 30,000 ms.
      GallevoImpl2.peekInstance().getLoggingTool().logMetric(
          "tripEndLatency", Clock.currentTimeMillis() - endedTrip.timestampEnd, endedTrip.timestamp);

      // Time-only format in a fixed US locale for the log lines below.
      DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.US);
      if (endedTrip.isValid) {
        GallevoLogger.debugTagged(
          "TripManager", "stopAndSaveActiveDrive",
          new StringBuilder().append("Trip saved from ")
                  .append(dateFormat.format(new Date(endedTrip.timestamp))).append(" to ")
                  .append(dateFormat.format(new Date(endedTrip.timestampEnd))).append(" d=")
                  .append(Double.valueOf(endedTrip.distance)).toString());
      } else {
        GallevoLogger.debugTagged(
          "TripManager", "stopAndSaveActiveDrive",
          new StringBuilder().append("Trip is invalid and discarded from ")
                  .append(dateFormat.format(new Date(endedTrip.timestamp))).append(" to ")
                  .append(dateFormat.format(new Date(endedTrip.timestampEnd))).append(" d=")
                  .append(Double.valueOf(endedTrip.distance)).toString());
      }
      // ensure partial trip is deleted
      eventSink.deleteDataPoints(PartialTrip.class, 0, endedTrip.timestamp, -1);
      // Clears the partial-trip flag and the active drive after the stored partial trips are
      // deleted. After this a new drive can start.
      prefs.setPartialTripExists(false);
      activeTrip = null;

      // save this trip to log
      tripLog.recordVehiclePoint(endedTrip.timestamp);

      // Features are read after stopTrip, so they reflect the finished trip.
      CTripFeatures features = tripDetector.getTripFeatures();
      // TripStats
      TripUtil.saveAdditionalInfoToDebugData(prefs, endedTrip, context);
      // Computed once and used twice: added to the feature JSON and passed to the Bluetooth debug
      // data.
      JSONObject activeDurationsInfo = TripUtil.populateBluetoothActiveDurationsInfo(context, prefs,
              eventSink, endedTrip);
      // Save TripFeatures to DebugData if flag enabled
      TripUtil.saveTripFeaturesToDebugData(features, prefs, endedTrip, context);

      // The feature key comes from the native library. The same call is used again below to mark
      // the event in the non-upload-mode branch.
      String jsonKey =  cdetectorlibJNI.sc07df83();
      boolean hasTripFeatures = features.hasFeature(jsonKey);

      if (hasTripFeatures) {
        String tripFeaturesJSON = features.getFeature(jsonKey);
        // If the JSON cannot be parsed or extended, the original feature string is kept and still
        // stored.
        try {
          JSONObject tripFeaturesJSONObj = new JSONObject(tripFeaturesJSON);
          tripFeaturesJSONObj.put("BluetoothActiveDurationsInfo", activeDurationsInfo);
          tripFeaturesJSON = tripFeaturesJSONObj.toString();
        } catch (JSONException e) {
          GallevoLogger.debugWithException(
            "TripManager", "stopAndSaveActiveDrive",  e,
            "JsonException while adding bluetooth active durations to DVP Features");
        }
        TripDetectionSdkConfig tripDetectionSdkConfig = prefs.getSdkConfig().tripDetection;
        // Only upload-capable configurations act on the features. Server or client mode stores
        // them as TripAdditionalInfo keyed by the trip start. Any other upload-capable mode marks
        // the event on the processor with a false flag.
        if (ModeCheckKt.isUploadCapable(tripDetectionSdkConfig)) {
          if (ModeCheckKt.isServerMode(tripDetectionSdkConfig)
                  || ModeCheckKt.isClientMode(tripDetectionSdkConfig)) {
            TripAdditionalInfo info = new TripAdditionalInfo();
            info.tripFeaturesForDvp = tripFeaturesJSON;
            info.timestamp = endedTrip.timestamp;
            eventSink.save(info);
          } else {
            tripDetector.markEvent(
                cdetectorlibJNI.sc07df83(),
                    endedTrip.timestamp, false);
          }
        }
      }

      // Tagging stops after the vehicle point was recorded for this trip.
      tripLog.stopTagging();
      if (SdkConfigUtil.isDefaultEnabled(prefs.getSdkConfig())) {
        TripUtil.saveBluetoothDataToDebugData(context, prefs, endedTrip, activeDurationsInfo);
      }
      // Reset connected devices list & timestamp after trip end
      prefs.clearGeneratedBluetoothDeviceIds();

      // Send Trip recording end callback
      String driverId = prefs.getDriverId();
      // The end callback is dispatched for every finished drive, valid or invalid. Only valid
      // drives then schedule an upload.
      SdkDispatcher.dispatchTripEnd(context, endedTrip, driverId);

      // schedule an upload job
      if (endedTrip.isValid) {
        JobScheduleUtils.scheduleUpload(context, configStore);
      }

      // The wakelock is released last, after storage, dispatch and scheduling are done. Releasing
      // it also broadcasts how long it was held.
      if (this.wakeLockHolder != null) {
        GallevoLogger.debugTagged("TripManager", "stopAndSaveActiveDrive",
            "Releasing wakelock on trip end");
        this.wakeLockHolder.release();
        this.wakeLockHolder = null;
      }

      GallevoLogger.debugTagged("TripManager", "stopAndSaveActiveDrive",
          "Stopped active drive");
      return;
    }
  }

  /**
   * After 57,600,000 ms (16 hours) of an active drive, the state machine decides through
   * processTripTimeout. Callers only log a true result and still process the point.
   */
  private boolean isTripTooLong() {
    if (activeTrip != null
        && (Clock.currentTimeMillis() - activeTrip.trip.timestamp) >= 57600000L) {
      return driveManager.processTripTimeout();
    }
    return false;
  }

  /**
   * Updates the active trip first, so the drive info pushed to the settings store includes this
   * fix. The processor sees the point only while its trip is active. The state machine receives
   * every point.
   */
  final synchronized void processGps(GPS point) {
    if (isTripTooLong()) {
      GallevoLogger.debugTagged(
        "TripManager", "processGPS",
        "Duration of trip is beyond maximum limit. Could not process the GPS point.");
    }

    if (activeTrip != null) {
      activeTrip.onGps(point);
      GallevoImpl2 instance = GallevoImpl2.peekInstance();
      if (instance != null && instance.getSettingsStore() != null) {
        instance.getSettingsStore().setActiveDriveInfo(activeTrip.buildDriveInfo());
      }
    }

    if (tripDetector != null && tripDetector.isTripActive()) {
      tripDetector.processGps(point);
    }

    if (driveManager != null) {
      driveManager.processGps(point);
    }
  }

  /**
   * The processor sees the point before the active trip does, and only while its trip is active.
   * The state machine receives every point.
   */
  final synchronized void processHighFreqGps(HighFreqGps point) {
    if (isTripTooLong()) {
      GallevoLogger.debugTagged("TripManager", "processHighFreqGps",
              "Duration of trip is beyond maximum limit. "
                      + "Could not process the High Freq GPS point.");
    }

    if (tripDetector != null && tripDetector.isTripActive()) {
      tripDetector.processHighFreqGps(point);
    }

    if (activeTrip != null) {
      activeTrip.onHighFreqGps(point);
    }

    if (driveManager != null) {
      driveManager.processHighFreqGps(point);
    }
  }

  /**
   * Takes a recognized activity as a parameter
   */
  final synchronized void processRecognizedActivity(RecognizedActivity point) {
    if (stopped) {
      new IllegalStateException("TripManager is stopped.");
      return;
    }
    if (lastActivityTimestamp > point.generatedAtTimestamp) {
      GallevoLogger.debugTagged(
        "TripManager", "processRecognizedActivity", "Ignoring out of order activity points");
      return;
    }

    // Ignoring activity events with 100% tilting confidence from being processed by trip manager.
    if (point.getTiltingConfidence() == 100) {
      return;
    }

    driveManager.processRecognizedActivity(point);
    lastActivityTimestamp = point.generatedAtTimestamp;
  }

  /**
   * For an auto-started drive, when the business-hours check returns true, motion is dropped
   * before it reaches the processor or the state machine.
   */
  final synchronized void processMotion(Motion point) {
    if (isTripTooLong()) {
      GallevoLogger.debugTagged(
        "TripManager", "processMotion",
        "Duration of trip is beyond maximum limit. Could not process the Motion point.");
    }

    if (activeTrip != null && activeTrip.trip.isAutoStart()
        && BusinessHours.checkBusinessHours(context)) {
      return;
    }

    if (tripDetector != null && tripDetector.isTripActive()) {
      tripDetector.processMotion(point);
    }

    if (driveManager != null) {
      driveManager.processMotion(point);
    }
  }

  /**
   * Starts the processor's trip directly through the state machine's sdkManager, without creating
   * an ActiveTrip or the services of a full drive. Only tap scanning is started.
   */
  public void startMaybeInDriveTrip(long timestamp) {
    if (!maybeInDriveActive) {
      startBackgroundScan();
      driveManager.sdkManager.startTrip(timestamp, TripStartReason.Auto, null, true,
          false, false);
      maybeInDriveActive = true;
      GallevoLogger.debugTagged(
        "TripManager", "startNewTripProcessorForMaybeInDriveState",
        "Started trip for Maybe in drive state");
    } else {
      GallevoLogger.debugTagged(
        "TripManager", "startNewTripProcessorForMaybeInDriveState", "Cannot restart a trip");
    }
  }

  /**
   * Stops the processor trip and tap scanning only if startMaybeInDriveTrip started them.
   * Otherwise it only logs.
   */
  public void endMaybeInDriveTrip(long timestamp, String cause) {
    if (maybeInDriveActive) {
      driveManager.sdkManager.stopTrip(timestamp, null, TripUtil.tripEndReasonFromString(cause));
      stopBackgroundScan();
      maybeInDriveActive = false;
      GallevoLogger.debugTagged(
        "TripManager", "endTripProcessorForMaybeInDriveState",
        "Stopping trip for Maybe in drive state");
    } else {
      GallevoLogger.debugTagged(
        "TripManager", "endTripProcessorForMaybeInDriveState",
        "Called stop trip for Maybe in drive state without start");
    }
  }

  /**
   * Phone state reaches the processor only while its trip is active. The state machine does not
   * receive it.
   */
  final synchronized void processDistractedDrivingPhoneState(DistractedDrivingPhoneState point) {
    if (isTripTooLong()) {
      GallevoLogger.debugTagged("TripManager", "processDistractedDrivingPhoneState",
              "Duration of trip is beyond maximum limit. "
                      + "Could not process the DistractedDrivingPhoneState point.");
    }

    if (tripDetector != null && tripDetector.isTripActive()) {
      tripDetector.processPhoneState(point);
    }
  }

  /**
   * Lets callers move the ordering baseline used by processRecognizedActivity. A lower value lets
   * older points through again.
   */
  public void setLastActivityTimestamp(long lastActivityTimestamp){
    this.lastActivityTimestamp = lastActivityTimestamp;
  }

  /**
   * Static, and takes the manager explicitly to reach its broadcaster. The inner wakelock holder
   * calls it with the outer instance.
   */
  static void sendWakeLockEvent(TripManager tripManager, long duration) {
    Intent intent = new Intent();
    intent.setAction("wake_lock_event");
    intent.putExtra("wake_lock_duration", duration);
    tripManager.broadcaster.sendBroadcast(intent);
  }
}
