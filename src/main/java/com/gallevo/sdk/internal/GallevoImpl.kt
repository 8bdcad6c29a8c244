/*
 * Runs the SDK's production implementation: one object, built on the main thread, that owns the
 * preferences-backed configuration, the event DataStore and lazily created detection parts
 * (activity recognizers, geofence manager, fallback location provider, task scheduler). After
 * setup, onSetupComplete schedules background jobs and calls resetState. resetState reads the
 * drive detection mode and SDK config to choose which detection sources to start. Every drive runs
 * through the one TripManager held in manualDriveSession: startDriveTracking creates it, and
 * release or teardown destroys it. Several start paths block on shared GallevoImpl2 locks until
 * another thread notifies them. teardownImpl stops the components, closes the store, clears
 * preferences and drops the shared instance.
 */
package com.gallevo.sdk.internal

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import androidx.work.Constraints
import androidx.work.Data

import com.gallevo.sdk.ActiveDriveInfo
import com.gallevo.sdk.GallevoConfiguration
import com.gallevo.sdk.GallevoDriveDetectionMode
import com.gallevo.sdk.GallevoDriverAttributes
import com.gallevo.sdk.GallevoErrorCode
import com.gallevo.sdk.GallevoMockAccidentConfiguration
import com.gallevo.sdk.GallevoOperationResult
import com.gallevo.sdk.GallevoRegion
import com.gallevo.sdk.GallevoVehicleInfo
import com.gallevo.sdk.data.Driver
import com.gallevo.sdk.data.InsurancePeriodEvent
import com.gallevo.sdk.data.PauseTrackingInfo
import com.gallevo.sdk.data.feedback.EventFeedback
import com.gallevo.sdk.data.feedback.TripFeedback
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.manager.CollisionEventHandler
import com.gallevo.sdk.manager.CollisionUploader
import com.gallevo.sdk.manager.GeofenceManager
import com.gallevo.sdk.manager.GeofenceTransitionType
import com.gallevo.sdk.receiver.GeofenceReceiver
import com.gallevo.sdk.receiver.SetupReceiver
import com.gallevo.sdk.services.PreferentialJobScheduler
import com.gallevo.sdk.services.GallevoService

import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.gallevo.sdk.internal.SdkUtils.isValidKey
import com.gallevo.sdk.internal.SdkUtils.logResultIfFailed

/**
 * The constructor is private, so instances come only from Helpers.create. Component fields are
 * nullable and are filled on first use by the getters below. teardownImpl can therefore null them,
 * and a later read builds a fresh one.
 */
class GallevoImpl private constructor(context: Context) : GallevoImpl2() {
    private val configDatabase: GallevoSharedPreferences
    /**
     * Created in init and set to null only in teardownImpl. Most write paths dereference it with
     * !!, so they throw NullPointerException if called after teardown.
     */
    private var eventStore: DataStore? = null
    private val appContext: Context
    private var debugDataBuilder: DebugDataBuilder? = null
    /**
     * The single TripManager for the current drive, whether manual or automatic.
     * startDriveTracking creates it only when it is null, so this class never holds two at once.
     */
    private var manualDriveSession: TripManager? = null
    private var driveExecutor: TaskScheduler? = null
    private var tripDataManager: SettingsWatcher? = null
    private var activeDriveInfoProvider: ActiveDriveInfoHolder? = null
    private var userActivityManager: SensorLifecycle? = null
    private var hmsActivityManager: SensorLifecycle? = null
    private var geofenceManagerCache: GeofenceManager? = null
    private var fallbackLocator: LocationUpdater? = null
    private var dataCollector: SettingsChecker? = null
    /**
     * Built once in init over the event store and unregistered in teardownImpl; it is never
     * rebuilt.
     */
    private val cleaner: DriveBroadcastReceiver
    private var taskScheduler: PreferentialJobScheduler? = null

    /**
     * Acts only in AUTO_ON mode, and each configured source starts its own mechanism.
     * NoGoogleActivityRecognitionMode goes straight to GPS-only tracking, and
     * FallbackNoPowerLocation starts the fallback locator. Default and any unknown source start
     * both activity recognizers. The geofence sources do nothing here because pauseServices,
     * called after the loop, decides geofence monitoring itself. Beacon scanning and pauseServices
     * run once after the loop, whichever sources were found.
     */
    private fun checkConfigAndSetUpConnections() {
        if (configDatabase.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON) {
            val sdkConfig = configDatabase.getSdkConfig()
            val sourceIterator = SdkConfigUtil.getSources(sdkConfig).iterator()
            while (sourceIterator.hasNext()) {
                val source = sourceIterator.next()
                when (source) {
                    DetectionSetting.NoGoogleActivityRecognitionMode -> startHighAccuracyGpsTracking()
                    DetectionSetting.FallbackNoPowerLocation -> resumeServices()
                    DetectionSetting.Default -> {
                        startUserActivityManager()
                        startHmsActivityManager()
                    }
                    DetectionSetting.Geofence, DetectionSetting.DeviceBasedGeofence -> {
                    }
                    else -> {
                        // An unrecognised source is logged and then treated like Default, so
                        // detection still starts with both recognizers.
                        GallevoLogger.debugTagged(
                            "ProdGallevoImpl",
                            "checkConfigAndSetUpLocationAndActivityConnections",
                            "Unsupported trip detection mode: %s",
                            source
                        )
                        startUserActivityManager()
                        startHmsActivityManager()
                    }
                }
            }
            BeaconScanner.mayBeStartTripDetectionBeaconScan(appContext)
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "checkConfigAndSetUpLocationAndActivityConnections",
                "mayBeStartTripDetectionBeaconScan called in ResetConnectionsTask."
            )
            // pauseServices works out from the config whether geofences should run. It is
            // therefore called once for all sources rather than inside the loop.
            pauseServices()
        }
    }

    /**
     * True only when the config lists NoGoogleActivityRecognitionMode and detection is AUTO_ON.
     * start and disposeServices use it to choose GPS-only tracking.
     */
    private fun isGoogleActivityRecognitionDisabled(): Boolean {
        return SdkConfigUtil.containsSource(configDatabase.getSdkConfig(), DetectionSetting.NoGoogleActivityRecognitionMode) &&
            configDatabase.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON
    }

    /**
     * Ignores its argument; nothing is stored.
     */
    override fun setSessionId(sessionId: String?) {
    }

    /**
     * Gathers the driver inputs from stored config and passes them to initialize, which saves a
     * Driver only when their combined key changed. Throws NullPointerException if the SDK config,
     * its parsed key or the GallevoConfiguration is missing.
     */
    private fun saveDriverAttributes() {
        initialize(
            SdkConfigUtil.parseSdkKey(configDatabase.getSdkConfig()!!.sdkKey)!!.applicationId,
            configDatabase.getGallevoConfiguration()!!,
            DeviceIdProvider.getDeviceId(appContext),
            DeviceInfo.create(appContext),
            configDatabase.getInternalDriverAttributes()
        )
    }

    /**
     * Always requests transition updates from driveDetector. Plain activity updates follow only
     * when the condition below lets the method continue, that is, when the tap detector is
     * unsupported and the battery is optimized. For example, with the detector supported the
     * method logs and returns after the transition request.
     */
    private fun startHmsActivityManager() {
        driveDetector.startActivityTransitionUpdates(appContext)
        if (!(!PhoneScreenTapDetector.isSupportedOnDevice(appContext) && PowerStateUtil.isBatteryOptimized(appContext))) {
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "startHmsActivityManager",
                "Either overlay permission is granted or battery is unrestricted, not starting HMS activity transition updates irrespective of sdk config"
            )
            return
        }
        // A null minApiLevel means plain updates are never requested. With minApiLevel 29, SDK_INT
        // 33 starts them and SDK_INT 28 does not.
        val minApiLevel = SdkConfigUtil.getConfigOrDefault(configDatabase.getSdkConfig()).minApiLevel
        if (minApiLevel != null && Build.VERSION.SDK_INT >= minApiLevel) {
            driveDetector.startActivityUpdates(appContext)
        }
    }

    /**
     * Passes 4 as the start reason. A false result means fine location is missing on API 34+ or
     * the trip service did not start, and then no TripManager is created. A manifest with
     * foreground disabled yields true, so tracking starts without the service.
     */
    private fun startHighAccuracyGpsTracking() {
        if (startPlatformService(appContext, 4)) {
            // Creates the session in HIGH_POWER_READY_FOR_DRIVE with no tracking id. If a session
            // already exists, startDriveTracking only re-arms the wakeup alarm.
            startDriveTracking(
                TripState.HIGH_POWER_READY_FOR_DRIVE,
                null,
                ActivityChange(TripStartReason.NoActivityDisplacement)
            )
        } else {
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "startTripDetectionWithHighAccuracyGpsOnly",
                "Failed to start the trip service for trip detection with high accuracy gps. Not starting the trip manager."
            )
        }
    }

    /**
     * Same flow as startHmsActivityManager but for tripRecorder, with the transition request made
     * under vehicleLock. When the request returns true, this thread waits until another thread
     * notifies vehicleLock. An interrupt ends the wait silently and the method carries on.
     */
    private fun startUserActivityManager() {
        val lock = GallevoImpl2.vehicleLock
        synchronized(lock) {
            // Blocks until another thread notifies the lock.
            if (tripRecorder.startActivityTransitionUpdates(appContext)) {
                try {
                    (lock as java.lang.Object).wait()
                } catch (ignored: InterruptedException) {
                }
            }
        }
        // Same gate as the HMS path: continue only if the tap detector is unsupported and the
        // battery is optimized; otherwise log and return.
        if (!(!PhoneScreenTapDetector.isSupportedOnDevice(appContext) && PowerStateUtil.isBatteryOptimized(appContext))) {
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "startUserActivityManagerThreadSafe",
                "Either overlay permission is granted or battery is unrestricted, not starting activity transition updates irrespective of sdk config"
            )
            return
        }
        val minApiLevel = SdkConfigUtil.getConfigOrDefault(configDatabase.getSdkConfig()).minApiLevel
        if (minApiLevel != null && Build.VERSION.SDK_INT >= minApiLevel) {
            tripRecorder.startActivityUpdates(appContext)
        }
    }

    /**
     * Writes an End event with the current time only when a period is stored, and flushes it at
     * once. The stored period is then cleared in every case, so a call with no active period still
     * returns success. teardownImpl relies on this running before the store closes.
     */
    override fun finishInsurancePeriod(): GallevoOperationResult {
        val insurancePeriod = configDatabase.getInsurancePeriod()
        if (insurancePeriod != null) {
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "stopAndSaveInsurancePeriod",
                "Stopping insurance period with id : " + insurancePeriod.name
            )
            eventStore!!.save(
                InsurancePeriodEvent(
                    insurancePeriod,
                    Clock.currentTimeMillis(),
                    InsurancePeriodAction.End
                )
            )
            eventStore!!.flush(true)
        }
        configDatabase.setInsurancePeriod(null)
        GallevoLogger.debugTagged("ProdGallevoImpl", "stopAndSaveInsurancePeriod", "Stopped insurance period")
        return GallevoOperationResult.createSuccess()
    }

    /**
     * Destroys the current session and re-arms the wakeup alarm. It then stops or resets the trip
     * service and calls start, which rebuilds GPS-only tracking when that mode is configured.
     */
    override fun releaseResources() {
        if (manualDriveSession != null) {
            manualDriveSession!!.destroy()
            manualDriveSession = null
        }
        WakeupAlarmManager.getInstance().setAlarm(appContext)
        GallevoServiceManager.stopOrResetTripService(appContext)
        start()
    }

    /**
     * Must run on the main thread. The checks run in this order: SDK setup, a non-empty id,
     * allowed characters, then fine location on API 34+. Each failure is logged and returned
     * before anything changes.
     */
    override fun startDriveTagged(applicationContext: Context, trackingId: String): GallevoOperationResult {
        ThreadAssertions.assertOnMainThread()
        if (!GallevoImpl2.isSdkSetup(applicationContext)) {
            val result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startDrive before setup.")
            logResultIfFailed(result)
            return result
        }
        if (trackingId != null && "" != trackingId) {
            if (!isValidKey(trackingId)) {
                val result = GallevoOperationResult.createError(
                    GallevoErrorCode.INVALID_TRACKING_ID,
                    "Not a valid tracking id. Please look at Gallevo.isValidInputParameter(String) for list of disallowed characters in tracking id."
                )
                logResultIfFailed(result)
                return result
            }
            if (AndroidApiHelper.isApi34OrLater && !AndroidApiHelper.hasFineLocationPermission(applicationContext)) {
                val result = GallevoOperationResult.createError(
                    GallevoErrorCode.LOCATION_PERMISSION_DENIED,
                    "Location permission is denied so drive can't be started"
                )
                logResultIfFailed(result)
                return result
            }
            // Ids longer than 64 characters are cut to their first 64; a 70-character id is stored
            // and used as its first 64 characters.
            val substring = trackingId.substring(0, Math.min(trackingId.length, 64))
            val savedTrackingId = configDatabase.getTrackingId()
            // A different stored id ends the current manual drive first. The same id, or no stored
            // id, keeps the session, which then just receives the id again.
            if (!(savedTrackingId == null || savedTrackingId == substring)) {
                stopManualDriveImpl(applicationContext)
            }
            // With no session, the trip service is started with reason 2 and its result is not
            // checked. A TripManager is created in MANUAL_DRIVE state with the truncated id. An
            // existing session only gets startManualDrive.
            if (manualDriveSession == null) {
                startPlatformService(applicationContext, 2)
                val tripState = TripState.MANUAL_DRIVE
                val startReason = TripStartReason.Manual
                startDriveTracking(tripState, substring, ActivityChange(startReason))
                val session = manualDriveSession
                if (session == null) {
                    startDriveTracking(tripState, substring, ActivityChange(startReason))
                } else {
                    session.startManualDrive(substring)
                }
            } else {
                manualDriveSession!!.startManualDrive(substring)
            }
            // Stored as the truncated value, which stopManualDriveImpl and the next
            // startDriveTagged compare against.
            configDatabase.setTrackingId(substring)
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "startDrive",
                "Starting drive with tracking id : " + substring
            )
            return GallevoOperationResult.createSuccess()
        }
        // Reached only when the id is empty.
        val result = GallevoOperationResult.createError(
            GallevoErrorCode.INVALID_TRACKING_ID,
            "Tracking id of a drive cannot be null or empty."
        )
        logResultIfFailed(result)
        return result
    }

    /**
     * Whatever registerListener last set; null until a provider is registered.
     */
    override val settingsStore: ActiveDriveInfoHolder? get() {
        return activeDriveInfoProvider
    }

    override val context: Context get() {
        return appContext
    }

    override val dataStore: DataStore? get() {
        return eventStore
    }

    /**
     * Writes the region file only when saveRegion is false. A JSON or I/O failure returns false;
     * every other path returns true.
     */
    override fun setupRegion(context: Context, region: GallevoRegion, saveRegion: Boolean): Boolean {
        if (!saveRegion) {
            try {
                saveRegionName(context, region)
            } catch (e: JSONException) {
                return false
            } catch (e: IOException) {
                return false
            }
        }
        return true
    }

    /**
     * Builds one DebugDataBuilder over the store's debug data store and caches it. The first call
     * needs eventStore to be non-null, which is why init reads this getter right after creating
     * the store.
     */
    override val tripManager: DebugDataBuilder get() {
        val builder: DebugDataBuilder = if (debugDataBuilder == null) {
            DebugDataBuilder(eventStore!!.getDebugDataStore(), configDatabase)
        } else {
            debugDataBuilder!!
        }
        debugDataBuilder = builder
        return builder
    }

    /**
     * The manager is cached until teardownImpl clears it. The location service type is a global on
     * GeofenceManager and is set only while unset: HYBRID when mobile services are available and
     * the GMS version check passes, HMS when only the version check passes, otherwise GMS.
     */
    override val geofenceManager: GeofenceManager get() {
        if (geofenceManagerCache != null) {
            return geofenceManagerCache!!
        }
        val context = appContext
        if (GeofenceManager.getLocationServiceType() == null) {
            GeofenceManager.setLocationServiceType(
                if (MobileServicesUtil.areMobileServicesAvailable(context) && MobileServicesUtil.isGmsVersionAtLeast8(
                        context
                    )
                )
                    LocationServiceType.HYBRID
                else if (MobileServicesUtil.isGmsVersionAtLeast8(context)) LocationServiceType.HMS else LocationServiceType.GMS
            )
        }
        // The type was set just above if it was missing, so !! holds here.
        val serviceType = GeofenceManager.getLocationServiceType()!!
        GallevoLogger.debugTagged(
            "ProdGallevoImpl",
            "getGeofenceManager",
            "Creating geofence manager of type %s",
            serviceType
        )
        geofenceManagerCache = GeofenceManagerFactory.createGeofenceManager(
            appContext,
            GeofenceReceiver::class.java,
            serviceType
        )
        return geofenceManagerCache!!
    }

    /**
     * Built on first use and cached until teardown. It is an HmsActivityManager when
     * isGmsVersionAtLeast911 passes, otherwise a NoOpContextListener, so callers can invoke it
     * without checks. Building it requires GallevoImpl2.getServiceManagerFactory to be non-null.
     */
    override val driveDetector: SensorLifecycle get() {
        return if (hmsActivityManager != null) hmsActivityManager!! else {
            val detector = if (MobileServicesUtil.isGmsVersionAtLeast911(appContext)) HmsActivityManager(
                GallevoImpl2.getServiceManagerFactory()!!.hmsActivityService
            ) else NoOpContextListener()
            hmsActivityManager = detector
            detector
        }
    }

    override val sensorManager: SettingsWatcher? get() {
        return tripDataManager
    }

    /**
     * The factory's location provider, built on first use and cached until teardownImpl stops it
     * and clears the field.
     */
    override val scheduler: LocationUpdater get() {
        return if (fallbackLocator != null) {
            fallbackLocator!!
        } else {
            val locationProvider = GeofenceManagerFactory.createLocationProvider(appContext)
            fallbackLocator = locationProvider
            locationProvider
        }
    }

    /**
     * Must run on the main thread. Fails with NO_MANUAL_DRIVE when no tracking id is stored or no
     * session exists. A session started by GPS-only detection has no stored id, so it cannot be
     * stopped here. On success the session object stays and only the stored id is cleared.
     */
    override fun stopManualDriveImpl(context: Context): GallevoOperationResult {
        ThreadAssertions.assertOnMainThread()
        if (!GallevoImpl2.isSdkSetup(context)) {
            val result = GallevoOperationResult.createError(
                GallevoErrorCode.SDK_NOT_SETUP,
                "Cannot call stopManualDrive before setup."
            )
            logResultIfFailed(result)
            return result
        }
        val trackingId = configDatabase.getTrackingId()
        if (trackingId == null || "" == trackingId || manualDriveSession == null) {
            val result = GallevoOperationResult.createError(
                GallevoErrorCode.NO_MANUAL_DRIVE,
                "No active drive present. stopManualDrive() ignored."
            )
            logResultIfFailed(result)
            return result
        }
        manualDriveSession!!.stopManualDrive()
        GallevoLogger.debugTagged("ProdGallevoImpl", "stopManualDrive", "Stopped manual drive")
        configDatabase.setTrackingId(null)
        return GallevoOperationResult.createSuccess()
    }

    /**
     * Writes an array of the vehicle ids under the associatedVehicles key of the internal driver
     * attributes, replacing any earlier value. An empty list stores an empty array.
     * saveDriverAttributes then saves a new Driver if the key changed. A JSONException is logged
     * and leaves the stored attributes as they were.
     */
    override fun setAssociatedVehicles(vehicleInfos: List<@JvmSuppressWildcards GallevoVehicleInfo>) {
        try {
            val vehicleIds = JSONArray()
            for (gallevoVehicleInfo in vehicleInfos) {
                vehicleIds.put(gallevoVehicleInfo.getVehicleId())
            }
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "updateAssociatedVehiclesDriverAttribute",
                "Setting the associated vehicles attribute to %s",
                vehicleIds.toString()
            )
            val attributes = JSONObject(configDatabase.getInternalDriverAttributes())
            attributes.put("com.gallevo.sdk.associatedVehicles", vehicleIds)
            configDatabase.setInternalDriverAttributes(attributes.toString())
            saveDriverAttributes()
        } catch (e: JSONException) {
            GallevoLogger.debugWithException(
                "ProdGallevoImpl",
                "updateAssociatedVehiclesDriverAttribute",
                e,
                "Exception when updated the associated vehicles attributes json"
            )
        }
    }

    /**
     * One TaskScheduler built on first use. init creates it, and teardownImpl shuts it down and
     * clears it.
     */
    override val debugDataStore: TaskScheduler get() {
        return if (driveExecutor != null) driveExecutor!! else {
            val scheduler = TaskScheduler()
            driveExecutor = scheduler
            scheduler
        }
    }

    override val database: GallevoSharedPreferences get() {
        return configDatabase
    }

    override val vehicleManager: TripManager? get() {
        return manualDriveSession
    }

    /**
     * Built on first use and cached until teardown: GmsActivityRecognition when mobile services
     * are available, otherwise a NoOpContextListener.
     */
    override val tripRecorder: SensorLifecycle get() {
        return if (userActivityManager != null) {
            userActivityManager!!
        } else {
            val recognizer = if (MobileServicesUtil.areMobileServicesAvailable(appContext)) GmsActivityRecognition(
                appContext
            ) else NoOpContextListener()
            userActivityManager = recognizer
            recognizer
        }
    }

    override val settingsProvider: SettingsChecker? get() {
        return dataCollector
    }

    /**
     * Acts only when GPS-only mode is configured. With no session it starts GPS-only tracking;
     * otherwise it restarts the session's location updates by stopping and then starting them.
     */
    override fun disposeServices() {
        if (isGoogleActivityRecognitionDisabled()) {
            if (manualDriveSession == null) {
                start()
            } else {
                manualDriveSession!!.stopLocationUpdates()
                manualDriveSession!!.startLocationUpdates()
            }
        }
    }

    /**
     * True only in AUTO_ON when both the SDK config's tripDetection and the app configuration
     * enable Bluetooth drive start. A missing config on either side counts as false.
     */
    override fun isTrackingEnabled(): Boolean {
        if (configDatabase.getDriveDetectionMode() != GallevoDriveDetectionMode.AUTO_ON) {
            return false
        }
        val sdkConfig = configDatabase.getSdkConfig()
        val tripDetection = sdkConfig?.tripDetection
        return tripDetection?.bluetoothTripStartEnabled == true && configDatabase.getGallevoConfiguration()?.getEnabledBluetoothDriveStart() == true
    }

    /**
     * Decides whether geofence monitoring should run, and only in AUTO_ON. It returns true if the
     * config lists Geofence, or lists DeviceBasedGeofence while the manufacturer check passes or
     * foreground services are not allowed. Otherwise it returns true when the tap detector is
     * unsupported, the battery is optimized and the API level is 31 or later. For example,
     * DeviceBasedGeofence with the manufacturer check failing and foreground services allowed
     * falls through to that battery check.
     */
    override fun isAutoTrackingEnabled(): Boolean {
        if (configDatabase.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON) {
            val sdkConfig = configDatabase.getSdkConfig()
            val isForegroundServiceAllowed = AndroidApiHelper.isForegroundServiceAllowed
            val isGeofenceTripDetectionModeEnabled = if (sdkConfig != null) {
                val sources = SdkConfigUtil.getSources(sdkConfig)
                sources.contains(DetectionSetting.Geofence) ||
                    (sources.contains(DetectionSetting.DeviceBasedGeofence) && (DeviceManufacturerUtil.isHuawei || !isForegroundServiceAllowed))
            } else {
                false
            }
            if (isGeofenceTripDetectionModeEnabled) {
                return true
            }
            if (!PhoneScreenTapDetector.isSupportedOnDevice(appContext) && PowerStateUtil.isBatteryOptimized(
                    appContext
                ) && AndroidApiHelper.isApi31OrLater
            ) {
                GallevoLogger.debugTagged(
                    "ProdGallevoImpl",
                    "isGeofenceTripDetectionModeEnabled",
                    "Overlay permission is denied and battery is optimised, starting geofence monitoring irrespective of sdk config"
                )
                return true
            }
        }
        return false
    }

    /**
     * Records installation info with the current time through the cached DebugDataBuilder.
     */
    override fun startServices() {
        val preferences = GallevoSharedPreferences.getInstance(appContext)
        tripManager.saveSdkInstallationInfo(preferences, Clock.currentTimeMillis())
    }

    /**
     * Gets the job scheduler once and queues the four recurring jobs. The business-hours refresh
     * is added only when shifts are enabled. It then schedules lame duck work for other drivers'
     * databases and ends with resetState, which may block.
     */
    override fun onSetupComplete() {
        if (taskScheduler == null) {
            taskScheduler = PreferentialJobScheduler.getInstance(appContext)
        }
        val scheduler = taskScheduler!!
        scheduler.scheduleJob(PreferentialJobScheduler.JobType.UPLOAD, null, false)
        scheduler.scheduleJob(PreferentialJobScheduler.JobType.CLEANUP, null, false)
        scheduler.scheduleJob(PreferentialJobScheduler.JobType.KILL_SWITCH_POLLER, null, false)
        scheduler.scheduleJob(PreferentialJobScheduler.JobType.RESET_CONNECTIONS, null, false)
        if (BusinessHoursParser.isShiftEnabled(appContext)) {
            scheduler.scheduleJob(PreferentialJobScheduler.JobType.REFRESH_BUSINESS_HOURS, null, false)
        }
        // A null driver id becomes an empty exclude string, which matches no extracted id. With
        // databases for ids A and B, the work data is "A,B".
        val listeId = listDriveIds(configDatabase.getDriverId() ?: "")
        val constraints: Constraints = LameDuckCleanUp.constraints
        if (listeId.size > 0) {
            scheduler.scheduleOneTimeLameDuckWork(
                LameDuckCleanUp.constraints,
                Data.Builder().putString(
                    "driver_ids_bundle_key",
                    TextUtils.join(",", listeId)
                ).build()
            )
        }
        // Runs last so detection is set up only after the jobs are queued.
        resetState()
    }

    /**
     * Sets up detection and, unless trips-most mode is enabled, starts GallevoService with
     * calledFrom 1 under settingsLock, then waits until notified. The wakeup alarm is set when
     * that mode is off or the override is on. A full settings check and the setup alarm follow.
     * dataCollector must still be set, so this cannot run after teardown.
     */
    override fun resetState() {
        checkConfigAndSetUpConnections()
        if (!AndroidApiHelper.areTripsMostModeEnabled()) {
            val lock = GallevoImpl2.settingsLock
            synchronized(lock) {
                val context = appContext
                // Checked again inside the lock, so a mode switch between the two checks skips the
                // start and the wait.
                if (!AndroidApiHelper.areTripsMostModeEnabled()) {
                    GallevoLogger.debugTagged(
                        "GallevoServiceManager",
                        "startGallevoService",
                        "Starting gallevo service with command %d",
                        Integer.valueOf(1)
                    )
                    context.startService(Intent(context, GallevoService::class.java).putExtra("calledFrom", 1))
                    try {
                        (lock as java.lang.Object).wait()
                    } catch (ignored: InterruptedException) {
                    }
                }
            }
        }
        if (!AndroidApiHelper.areTripsMostModeEnabled() || SdkConfigUtil.isOverrideEnabled(configDatabase.getSdkConfig())) {
            WakeupAlarmManager.getInstance().setAlarm(appContext)
        }
        dataCollector!!.maybeExecuteCompleteSettingsCheck(
            appContext,
            null
        )
        SetupAlarmManager.scheduleSetupAlarm(appContext)
    }

    /**
     * Starts EXIT geofence monitoring when isAutoTrackingEnabled wants it and either no geofence
     * was ever added (timestamp -1) or the pending intent is no longer active. When monitoring is
     * not wanted, it stops monitoring only if a timestamp shows geofences were added. The third
     * argument tells the manager whether a session currently exists, and peekInstance must be
     * non-null.
     */
    override fun pauseServices() {
        if (isAutoTrackingEnabled()) {
            if (configDatabase.getLastGeofenceAdditionTimestamp() == -1L || !geofenceManager.isPendingIntentActive(
                    appContext
                )
            ) {
                val manager = geofenceManager
                GallevoLogger.debugTagged("GeofenceManager", "startMonitoring", "Starting geofence monitoring")
                manager.monitorTransitions(
                    appContext,
                    GeofenceTransitionType.EXIT,
                    GallevoImpl2.peekInstance()!!.vehicleManager != null
                )
            }
        } else if (configDatabase.getLastGeofenceAdditionTimestamp() != -1L) {
            geofenceManager.stopMonitoring(appContext)
        }
    }

    /**
     * Acts only in AUTO_ON with FallbackNoPowerLocation configured. A locator that is already
     * running is left alone.
     */
    override fun resumeServices() {
        if (configDatabase.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON &&
            SdkConfigUtil.containsSource(configDatabase.getSdkConfig(), DetectionSetting.FallbackNoPowerLocation)
        ) {
            val lock = GallevoImpl2.sessionLock
            synchronized(lock) {
                // A fallback locator that is not running is started where detection is permitted
                // (its client asks for the same permissions); once it runs, the caller waits on
                // sessionLock until its connection attempt notifies the lock.
                if (!scheduler.isRunning(appContext) && AndroidApiHelper.hasDetectionPermissions(appContext)) {
                    scheduler.start(appContext)
                    if (scheduler.isRunning(appContext)) {
                        try {
                            (lock as java.lang.Object).wait()
                        } catch (ignored: InterruptedException) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects driver ids from database names in the app's list and skips exclude. Names without
     * the prefix, or whose extracted id is not 12 characters long, map to "" and are dropped. With
     * databases for ids A and B and exclude A, the result is [B].
     */
    override fun listDriveIds(exclude: String): List<String> {
        val list: List<String>
        val databaseList = appContext.databaseList()
        if (databaseList.size > 0) {
            // databaseList holds at least one name here, so the capacity is never negative; it is
            // only a size hint.
            val arrayList = ArrayList<String>(databaseList.size - 1)
            for (phoneToCheckDriveConfirmation in databaseList) {
                var phone: String?
                val version = DataStore.VERSION
                // Database names are "com.gallevo.sdk.db." followed by a 12 character driver id.
                if (phoneToCheckDriveConfirmation.startsWith("com.gallevo.sdk.db.")) {
                    val listDriveIds = phoneToCheckDriveConfirmation.substring(20)
                    phone = if (12 == listDriveIds.length) listDriveIds else ""
                } else {
                    phone = ""
                }
                val executionId = phone
                if (!("" == executionId || exclude == executionId)) {
                    arrayList.add(executionId)
                }
            }
            list = arrayList
        } else {
            list = Collections.emptyList()
        }
        return list
    }

    /**
     * Returns success at once if setup is not recorded internally. Otherwise it stops the
     * recognizers, fallback locator, geofences, beacons, session, insurance period, receiver,
     * jobs, checker, dispatcher and executor. It then saves a pause record, closes the store, and
     * clears alarms, setup flags, preferences and the shared instance.
     */
    override fun teardownImpl(applicationContext: Context): GallevoOperationResult {
        if (!GallevoSharedPreferences.getInstance(applicationContext)
                .isSdkSetupInternally()
        ) {
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "teardown",
                "Calling teardown: SDK not setup or already torn down."
            )
            return GallevoOperationResult.createSuccess()
        }
        GallevoLogger.info("ProdGallevoImpl", "teardown", "SDK teardown")
        GallevoLogger.debugTagged(
            "ProdGallevoImpl",
            "teardownInternal",
            "Calling teardownInternal"
        )
        if (!GallevoSharedPreferences.getInstance(applicationContext)
                .isSdkSetupInternally()
        ) {
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "teardownInternal",
                "Calling teardownInternal: SDK not setup or already torn down."
            )
        } else {
            // Each component is reached through its getter, which may create it just to stop it.
            // Its field is then nulled so a later access builds a fresh one.
            tripRecorder.stopActivityUpdates(applicationContext)
            tripRecorder.stopActivityTransitionUpdates(applicationContext)
            userActivityManager = null
            scheduler.stop(applicationContext)
            fallbackLocator = null
            geofenceManager.stopMonitoring(applicationContext)
            geofenceManagerCache = null
            driveDetector.stopActivityUpdates(applicationContext)
            driveDetector.stopActivityTransitionUpdates(applicationContext)
            hmsActivityManager = null
            BeaconScanner.stopBeaconScan(applicationContext)
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "teardownInternal",
                "stopBeaconScan method was called on teardown."
            )
            if (manualDriveSession != null) {
                manualDriveSession!!.destroyQuietly()
                manualDriveSession = null
            }
            GallevoServiceManager.restartIfStarted(appContext)
            // Must precede closing the store below, because it saves and flushes an End event.
            finishInsurancePeriod()
            cleaner.unregister()
            val jobScheduler = PreferentialJobScheduler.getInstance(applicationContext)
            jobScheduler.cancelAllJobs()
            jobScheduler.cancelLameDuckWork()
            tripDataManager = null
            // Dereferenced before dataCollector is set to null further down.
            dataCollector!!.cancelCheck()
            val dispatcher = BlockingHandlerDispatcher.fromContext(applicationContext)
            // Blocks this thread until the dispatcher's suspend shutdown returns.
            runBlocking { dispatcher.shutdown() }
            val executor = driveExecutor
            if (executor != null) {
                // Waits up to 5 seconds (5000 ms) for the executor to stop.
                executor.shutdown(TimeUnit.SECONDS.toMillis(5))
                driveExecutor = null
            }
            dataCollector = null
            // Tracking cannot stay paused once the SDK is gone, so the pause is closed with a
            // record from its stored start to now, tagged PauseSource.Teardown. pausedAtTimestamp
            // must be set while paused, or the !! throws.
            if (AutoTrackingController.isAutoTripTrackingPaused(applicationContext)) {
                val pauseTime = configDatabase.getPausedAtTimestamp()
                val currentTime = Clock.currentTimeMillis()
                val preferences = GallevoSharedPreferences.getInstance(applicationContext)
                val pauseTrackingInfo = PauseTrackingInfo(
                    pauseTime!!,
                    currentTime,
                    PauseSource.Teardown,
                    preferences.getPauseReason()
                )
                pauseTrackingInfo.timestamp = currentTime
                eventStore!!.save(pauseTrackingInfo)
                GallevoLogger.debugTagged(
                    "ProdGallevoImpl",
                    "savePauseTrackingInfoOnTeardown",
                    "Auto tracking resumed because of tear down"
                )
            }
            val store = eventStore
            if (store != null) {
                store.flush(true)
                // The store is flushed first so buffered events are written. close runs under the
                // store's monitor, so it cannot overlap other code synchronized on the same store.
                synchronized(store) { store.close() }
                DataStore.clearInstance()
                eventStore = null
            }

            DriveInfoMap.DriveInfoStore.clear()
            CollisionUploader.setInstance(null)
            val context = appContext
            val systemService = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            GallevoLogger.debugTagged(
                "SetupAlarmManager",
                "unsetAlarm",
                "Stopping setupAlarm"
            )
            // AlarmManager cancels any alarm whose PendingIntent matches this one, meaning the
            // same receiver class and request code 0.
            val broadcast = PendingIntents.broadcastForClass(
                context,
                SetupReceiver::class.java,
                0,
                0
            )
            systemService.cancel(broadcast)
            // Both setup flags are cleared, so the early return above fires on a repeated
            // teardown.
            GallevoSharedPreferences.getInstance(applicationContext).setSdkSetupExternally(false)
            GallevoSharedPreferences.getInstance(applicationContext).setSdkSetupInternally(false)
            GallevoSharedPreferences.clearCachedValues()
        }
        // Runs whenever the first setup check passed, whichever branch of the second check was
        // taken.
        WakeupAlarmManager.getInstance().cancelAlarm(applicationContext)
        // Stop platform service
        applicationContext.stopService(
            Intent(
                applicationContext,
                GallevoService::class.java
            )
        )
        val preferences = configDatabase
        // Resets stored preferences while holding the preferences object's monitor.
        synchronized(preferences) { preferences.resetPreferences(false) }
        // Clears the file log header of every log level.
        for (logFile in LogBufferLevel.values()) {
            logFile.setCurrentFileLogHeader(null)
        }

        GallevoLogger.info("ProdGallevoImpl", "teardown", "Gallevo is torn down.")
        // After this, the object is no longer the shared instance.
        GallevoImpl2.instance = null
        return GallevoOperationResult.createSuccess()
    }

    /**
     * Saves a Driver only when its inputs changed. The key is the XOR of the hashCodes of the
     * application id, installation id, driver id, brand, manufacturer, model, driver attributes,
     * device info and internal attributes, stored as a decimal string. Nullable inputs hash to 0
     * through Kotlin's nullable hashCode. The region is saved but not hashed, so changing only the
     * region saves nothing. For example, a new model changes the key, so one Driver is saved.
     */
    override fun initialize(
        applicationId: String?,
        configuration: GallevoConfiguration,
        hashedId: String,
        deviceInfo: DeviceInfo,
        internalDriverAttributes: String?
    ) {
        val lastSavedDriverKey = configDatabase.getLastSavedDriverKey()
        val buildProperties = DeviceIdProvider.AndroidIdReader
        // The driver is saved again only when one of these inputs changed.
        var hash: Int = applicationId.hashCode()
        hash = hash xor hashedId.hashCode()
        hash = hash xor configuration.getDriverId().hashCode()
        hash = hash xor Build.BRAND.hashCode()
        buildProperties.checkManufacturer()
        hash = hash xor Build.MANUFACTURER.hashCode()
        hash = hash xor Build.MODEL.hashCode()
        hash = hash xor configuration.getDriverAttributes().hashCode()
        hash = hash xor deviceInfo.hashCode()
        val judgementResult = Integer.toString(
            hash xor internalDriverAttributes.hashCode()
        )
        if (judgementResult != lastSavedDriverKey) {
            val driver = Driver()
            driver.applicationId = applicationId
            driver.installationId = hashedId
            driver.timestamp = Clock.currentTimeMillis()
            driver.userId = configuration.getDriverId()
            driver.region = TripUtil.toInternalRegion(configuration.getRegion())
            driver.brand = Build.BRAND
            buildProperties.checkManufacturer()
            driver.manufacturer = Build.MANUFACTURER
            driver.model = Build.MODEL
            val driverAttributes = configuration.getDriverAttributes()
            if (driverAttributes != null) {
                driver.groupId = driverAttributes.getGroup()
            }
            // Combines the app's driver attributes with the internal JSON, such as
            // associatedVehicles, into one value.
            driver.attributes = DriverAttributesJson.mergeDriverAttributes(
                driverAttributes,
                internalDriverAttributes
            )
            driver.deviceInfo = deviceInfo.toJson()
            GallevoLogger.debugTagged(
                "ProdGallevoImpl",
                "saveDriverToDatastore",
                "Saving driver point"
            )
            eventStore!!.save(driver)
            eventStore!!.flush(true)
            // The key is stored only after the flush, so a failure during save leaves the old key
            // and the next call tries again.
            configDatabase.setLastSavedDriverKey(judgementResult)
        }
    }

    /**
     * Null when no session exists.
     */
    override val startTimestamp: Long? get() {
        return manualDriveSession?.getStartedAt()
    }

    /**
     * Null when no provider is registered, otherwise whatever the provider reports.
     */
    override val activeDriveInfoImpl: ActiveDriveInfo? get() {
        return if (activeDriveInfoProvider == null) null else activeDriveInfoProvider!!.getActiveDriveInfo()
    }

    /**
     * Persists the mode, then broadcasts it locally before changing any sources, so receivers see
     * the new mode first. AUTO_ON sets up the configured sources. Any other mode tears down both
     * recognizers, location updates and geofence monitoring. Throws NullPointerException if no
     * configuration is stored.
     */
    override fun setDetectionMode(
        context: Context,
        mode: GallevoDriveDetectionMode
    ): GallevoOperationResult {
        val configuration = configDatabase.getGallevoConfiguration()
        GallevoLogger.debugTagged(
            "ProdGallevoImpl",
            "setGallevoDriveDetectionMode",
            "Setting driveDetectionMode to %s",
            mode.name
        )
        configuration!!.setDriveDetectionMode(mode)
        GallevoSharedPreferences.getInstance(context).setGallevoConfiguration(configuration)
        val intent = Intent()
        intent.setAction("com.gallevo.sdk.DriveDetectionMode")
        intent.putExtra("DRIVE_DETECTION_MODE_EXTRA_KEY", mode)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        if (mode == GallevoDriveDetectionMode.AUTO_ON) {
            checkConfigAndSetUpConnections()
        } else {
            tripRecorder.teardownActivityUpdates(context)
            driveDetector.teardownActivityUpdates(context)
            scheduler.stopUpdates(context)
            geofenceManager.stopMonitoring(context)
        }
        return GallevoOperationResult.createSuccess()
    }

    /**
     * Returns true without starting anything when the manifest flag disables foreground, and false
     * on API 34+ without fine location. Otherwise it starts the trip service under tripLock and,
     * if it started, waits for a notify on tripLock. An interrupt ends the wait, and the start
     * result is still returned.
     */
    override fun startPlatformService(
        applicationContext: Context,
        startReason: Int
    ): Boolean {
        if (!ManifestFlags.isForegroundEnabled(applicationContext)) {
            return true
        }
        if (AndroidApiHelper.isApi34OrLater && !AndroidApiHelper.hasFineLocationPermission(applicationContext)) {
            return false
        }
        val lock = GallevoImpl2.tripLock
        synchronized(lock) {
            val started = GallevoServiceManager.startTripService(applicationContext, startReason)
            if (started) {
                try {
                    (lock as java.lang.Object).wait()
                } catch (ex: InterruptedException) {
                }
            }
            return started
        }
    }

    /**
     * Creates and resumes a TripManager only when none exists, using the current mode, store,
     * settings watcher and task scheduler. An existing session is left unchanged, and the given
     * state, id and change are ignored. The wakeup alarm is re-armed either way.
     */
    override fun startDriveTracking(
        tripState: TripState,
        trackingId: String?,
        activityChange: ActivityChange?
    ) {
        if (manualDriveSession == null) {
            manualDriveSession = TripManager(
                appContext,
                configDatabase.getDriveDetectionMode(),
                eventStore,
                tripDataManager,
                debugDataStore
            )
            manualDriveSession!!.resumeTrip(tripState, trackingId, activityChange)
        }
        WakeupAlarmManager.getInstance().setAlarm(appContext)
    }

    /**
     * Persists the new attributes in the configuration, then saveDriverAttributes saves a Driver
     * if the combined key changed. Throws NullPointerException if no configuration is stored.
     */
    override fun updateDriverAttributes(attributes: GallevoDriverAttributes) {
        val configuration = configDatabase.getGallevoConfiguration()
        GallevoLogger.debugTagged(
            "ProdGallevoImpl",
            "setDriverAttributes",
            "Setting the driver attributes to " + attributes.getJsonForUpload()
        )
        configuration!!.setDriverAttributes(attributes)
        configDatabase.setGallevoConfiguration(configuration)
        saveDriverAttributes()
    }

    /**
     * Records the feedback time in preferences, then saves the event and flushes it at once.
     */
    override fun addEventFeedbackImpl(eventFeedback: EventFeedback): GallevoOperationResult {
        configDatabase.setFeedbackTimestamp(eventFeedback.timestamp)
        eventStore!!.save(eventFeedback)
        eventStore!!.flush(true)
        return GallevoOperationResult.createSuccess()
    }

    /**
     * Same as event feedback: the timestamp is stored first, then the trip feedback is saved and
     * flushed.
     */
    override fun addTripFeedbackImpl(tripFeedback: TripFeedback): GallevoOperationResult {
        configDatabase.setFeedbackTimestamp(tripFeedback.timestamp)
        eventStore!!.save(tripFeedback)
        eventStore!!.flush(true)
        return GallevoOperationResult.createSuccess()
    }

    /**
     * Runs the checks in order: setup, an active drive from the registered provider, then a
     * current location on that drive. The first failure is logged and returned. On success a new
     * CollisionEventHandler sends the mock accident with the drive start, current location,
     * current time and the configuration's multiple-callbacks flag.
     */
    override fun triggerMockAccidentImpl(
        context: Context,
        mockAccidentConfiguration: GallevoMockAccidentConfiguration
    ): GallevoOperationResult {
        var precheckError: GallevoOperationResult? = null
        val activeDriveInfo: ActiveDriveInfo?
        if (!GallevoImpl2.isSdkSetup(context)) {
            precheckError = GallevoOperationResult.createError(
                GallevoErrorCode.SDK_NOT_SETUP,
                "Cannot trigger mock accident before setup."
            )
            activeDriveInfo = null
        } else {
            activeDriveInfo = activeDriveInfoImpl
            if (activeDriveInfo == null) {
                precheckError = GallevoOperationResult.createError(
                    GallevoErrorCode.MOCK_ACCIDENT_ERROR,
                    "No trip in progress."
                )
            }
        }
        val result = if (precheckError == null) {
            if (activeDriveInfo!!.currentLocation == null) {
                GallevoOperationResult.createError(
                    GallevoErrorCode.MOCK_ACCIDENT_ERROR,
                    "No GPS points found. Ensure that High accuracy mode is enabled in Location Settings on this device."
                )
            } else {
                GallevoOperationResult.createSuccess()
            }
        } else {
            precheckError
        }
        if (!result.isSuccess()) {
            logResultIfFailed(result)
            return result
        }
        val configuration = configDatabase.getGallevoConfiguration()
        // driveExecutor is set in init through debugDataStore, so !! holds until teardown clears
        // it.
        CollisionEventHandler(eventStore!!, driveExecutor!!, appContext).sendMockAccident(
            mockAccidentConfiguration,
            activeDriveInfo!!.startTimeMillis,
            activeDriveInfo.currentLocation,
            Clock.currentTimeMillis(),
            configuration!!.getImplementsMultipleAccidentCallbacks()
        )
        return GallevoOperationResult.createSuccess()
    }

    /**
     * Replaces any earlier provider; null unregisters it, after which activeDriveInfoImpl returns
     * null.
     */
    override fun registerListener(listener: ActiveDriveInfoHolder?) {
        activeDriveInfoProvider = listener
    }

    /**
     * Must run on the main thread and calls JniLoader.load first. The parts are then built in
     * order: preferences, the store for the stored driver id, the debug data builder, the task
     * scheduler, the settings checker, the watcher and the broadcast receiver. The order matters
     * because each later part takes an earlier one.
     */
    init {
        ThreadAssertions.assertOnMainThread()
        JniLoader.load(context)
        appContext = context.getApplicationContext()
        configDatabase = GallevoSharedPreferences.getInstance(appContext)
        eventStore = DataStore.create(appContext, configDatabase.getDriverId())
        // Read only to create and cache the DebugDataBuilder while the store is known to exist.
        tripManager
        val executor = debugDataStore
        val checker = SettingsChecker(configDatabase, executor)
        this.dataCollector = checker
        this.tripDataManager = SettingsWatcher(
            context,
            configDatabase,
            checker
        )
        cleaner = DriveBroadcastReceiver(appContext, eventStore!!)
    }

    /**
     * These overrides map the base class's generic names onto the members above.
     */
    override fun stopServices() = releaseResources()

    override fun setImplState(state: ImplState) = registerListener(state)

    override fun getImplState(): ImplState = settingsStore

    override fun getPrimaryComponent(): ServiceComponent = driveDetector

    override val sensorHub: SensorHub get() = sensorManager

    override val eventDispatcher: EventDispatcher get() = scheduler

    override fun getSecondaryComponent(): ServiceComponent = tripRecorder

    override fun isInitialized() = isTrackingEnabled()

    override fun isStarted() = isAutoTrackingEnabled()

    /**
     * Starts GPS-only tracking when that mode is configured and does nothing otherwise.
     */
    override fun start() {
        if (isGoogleActivityRecognitionDisabled()) {
            startHighAccuracyGpsTracking()
        }
    }

    companion object Helpers {

        /**
         * Synchronized on the companion, so concurrent calls build instances one at a time; each
         * call builds a new one.
         */
        @JvmStatic
        @Synchronized
        fun create(context: Context): GallevoImpl2 {
            return GallevoImpl(context)
        }

        /**
         * Writes a JSON object with a single "region" value, as UTF-8, to
         * filesDir/com.gallevo.sdk/regionName.json, replacing any earlier file. The directory is
         * not created here. If it is missing, writeBytes throws an IOException and setupRegion
         * returns false.
         */
        @Throws(JSONException::class)
        private fun saveRegionName(applicationContext: Context, region: GallevoRegion) {
            val filesDir = applicationContext.filesDir
            val sdkDir = File(filesDir, "com.gallevo.sdk")
            val file = File(sdkDir, "regionName.json")
            val regionJson = JSONObject()
            regionJson.put("region", region.getValue())
            file.writeBytes(regionJson.toString().toByteArray(StandardCharsets.UTF_8))
        }
    }
}
