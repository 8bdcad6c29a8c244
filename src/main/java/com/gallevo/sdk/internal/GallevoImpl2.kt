/*
 * Holds an abstract SDK core whose subclasses supply tracking, feedback, detection-mode, region
 * and teardown behavior, while the companion object keeps the process-wide instance and the static
 * entry points that apps call. Many asynchronous entry points wrap their work in an OperationTask
 * and hand it to runOperation, which executes it on the handler behind ZdHandlers.post and posts
 * the result to a main-thread handler captured at call time. getInstance lazily creates the
 * instance, a mock or a real subclass chosen by a manifest flag, only once
 * GallevoSharedPreferences says setup ran internally, and it clears the instance otherwise. setup
 * goes through setupInternal and setupInBackgroundThread, which validate input, enforce a fixed
 * region, authenticate, persist configuration and initialize the instance, then tear it down on
 * failure. Shared state lives in GallevoSharedPreferences and the static instance field, so the
 * order of preference writes during setup decides what later calls see.
 */
package com.gallevo.sdk.internal

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.gallevo.sdk.ActiveDriveInfo
import com.gallevo.sdk.GallevoBeaconScanCallback
import com.gallevo.sdk.GallevoBroadcastReceiver
import com.gallevo.sdk.GallevoBusinessHoursOperationResult
import com.gallevo.sdk.GallevoConfiguration
import com.gallevo.sdk.GallevoDriveDetectionMode
import com.gallevo.sdk.GallevoDriverAttributes
import com.gallevo.sdk.GallevoErrorCode
import com.gallevo.sdk.GallevoEventType
import com.gallevo.sdk.GallevoInternalDriveTypePreview
import com.gallevo.sdk.GallevoInternalDriveTypePreviewCallback
import com.gallevo.sdk.GallevoMockAccidentConfiguration
import com.gallevo.sdk.GallevoNotificationContainer
import com.gallevo.sdk.GallevoNotificationProvider
import com.gallevo.sdk.GallevoOperationCallback
import com.gallevo.sdk.GallevoOperationResult
import com.gallevo.sdk.GallevoPauseAutoTrackingResult
import com.gallevo.sdk.GallevoRefreshBusinessHoursCallback
import com.gallevo.sdk.GallevoRegion
import com.gallevo.sdk.GallevoResumeAutoTrackingResult
import com.gallevo.sdk.GallevoSettingError
import com.gallevo.sdk.GallevoSettingWarning
import com.gallevo.sdk.GallevoSettings
import com.gallevo.sdk.GallevoSettingsCallback
import com.gallevo.sdk.GallevoShiftDetail
import com.gallevo.sdk.GallevoState
import com.gallevo.sdk.GallevoStateCallback
import com.gallevo.sdk.GallevoVehicleInfo
import com.gallevo.sdk.GallevoVehicleTaggingOperationResult
import com.gallevo.sdk.GallevoVehicleType
import com.gallevo.sdk.data.InsurancePeriodEvent
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.data.feedback.EventFeedback
import com.gallevo.sdk.data.feedback.TripFeedback
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.feedback.GallevoFeedback
import com.gallevo.sdk.manager.GeofenceManager
import com.gallevo.sdk.manager.ServiceManagerFactory
import com.gallevo.sdk.receiver.SetupReceiver
import com.gallevo.sdk.services.TripService
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.ServiceLoader
import java.util.UUID
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// The types of GallevoImpl2's own names for members that its subclasses also give under their
// callers' names: stopServices is releaseResources, setImplState/getImplState are
// registerListener/settingsStore, getPrimaryComponent/getSecondaryComponent are
// driveDetector/tripRecorder, sensorHub is sensorManager, eventDispatcher is scheduler,
// isInitialized/isStarted are isTrackingEnabled/isAutoTrackingEnabled.
typealias ImplState = ActiveDriveInfoHolder?
typealias ServiceComponent = SensorLifecycle
typealias SensorHub = SettingsWatcher?
typealias EventDispatcher = LocationUpdater

/**
 * Subclasses provide the per-instance behavior. The companion reaches these members through
 * instance or getInstance, so each abstract member runs only after setup has marked preferences as
 * set up internally.
 */
abstract class GallevoImpl2 {

  /**
   * Called last by stopPeriodInternal, after detection mode is set to AUTO_OFF and any manual
   * drive is stopped. Its result becomes the result of stopPeriod and the first step of
   * startInsurancePeriodInternal.
   */
  protected abstract fun finishInsurancePeriod(): GallevoOperationResult

  abstract fun stopServices()

  /**
   * Used by setGallevoDriveDetectionMode, by stopPeriodInternal with AUTO_OFF, by
   * startInsurancePeriodInternal with AUTO_ON, and by a same-configuration re-setup when the
   * stored mode differs. In each of these callers a non-success result stops the flow and is
   * returned.
   */
  abstract fun setDetectionMode(context: Context, mode: GallevoDriveDetectionMode): GallevoOperationResult

  /**
   * Reached only from triggerMockAccident, on the SDK handler, after the instance check.
   */
  protected abstract fun triggerMockAccidentImpl(
    context: Context,
    config: GallevoMockAccidentConfiguration
  ): GallevoOperationResult

  /**
   * Receives the EventFeedback that addEventOccurrence builds. Its result goes to runOperation,
   * which is given a null callback, so nothing reaches the app.
   */
  protected abstract fun addEventFeedbackImpl(feedback: EventFeedback): GallevoOperationResult

  /**
   * Receives the TripFeedback that addDriveCategoryFeedback builds. As with event feedback, the
   * result has no callback to reach.
   */
  protected abstract fun addTripFeedbackImpl(feedback: TripFeedback): GallevoOperationResult

  /*
    @return a list with gallevo drive ID as first element and sessionId as second element
    if drive ID is input, expects drive ID as first element
    if session ID is input, expects session ID as first element
     */
  abstract fun listDriveIds(id: String): List<String>

  abstract fun start()

  /**
   * Called during a same-configuration re-setup only when the new attributes differ from the
   * stored configuration's attributes, and before the new configuration is saved.
   */
  abstract fun updateDriverAttributes(driverAttributes: GallevoDriverAttributes)

  abstract fun setImplState(state: ImplState)

  abstract fun startDriveTracking(tripState: TripState, tripId: String?, activityChange: ActivityChange?)

  /**
   * Called once for each full setup in setupInBackgroundThread, after preferences are marked as
   * set up internally. In mock mode authentication is skipped, so applicationId arrives as null.
   */
  protected abstract fun initialize(
    applicationId: String?,
    config: GallevoConfiguration,
    androidId: String,
    deviceInfo: DeviceInfo,
    internalDriverAttributes: String?
  )

  /**
   * Receives the whole updated vehicle list after associateVehicle or dissociateVehicle has
   * already written it to preferences. It runs later, on the SDK handler.
   */
  abstract fun setAssociatedVehicles(vehicleList: List<@JvmSuppressWildcards GallevoVehicleInfo>)

  /**
   * Called after a successful setup, and only when GallevoServiceManager.isEnabled() is true,
   * before setupRegion runs.
   */
  abstract fun startPlatformService(context: Context, flags: Int): Boolean

  /**
   * A false return makes setupInternal return GALLEVO_SDK_ERROR before startServices runs.
   * doSendLocalBroadcast receives whether the SDK counted as set up before the current setup call
   * began.
   */
  protected abstract fun setupRegion(context: Context, region: GallevoRegion, doSendLocalBroadcast: Boolean): Boolean

  /**
   * Returns information about the drive in progress if there is one.
   */
  abstract val activeDriveInfoImpl: ActiveDriveInfo?

  /**
   * Starts a manual drive with the given tripId
   */
  protected abstract fun startDriveTagged(context: Context, tripId: String): GallevoOperationResult

  /**
   * Called by startSession and stopSession only in mock mode. In other modes the session id
   * changes only in preferences, as far as these calls go.
   */
  protected abstract fun setSessionId(sessionId: String?)

  abstract fun getImplState(): ImplState

  abstract fun registerListener(listener: ActiveDriveInfoHolder?)

  abstract fun releaseResources()

  abstract val context: Context

  /**
   * getInternalDriveTypePreview treats a null store as a trip that cannot be found, while
   * startInsurancePeriodInternal dereferences it directly.
   */
  abstract val dataStore: DataStore?

  abstract val tripManager: DebugDataBuilder

  abstract val geofenceManager: GeofenceManager?

  abstract fun getPrimaryComponent(): ServiceComponent

  abstract val sensorHub: SensorHub

  abstract val eventDispatcher: EventDispatcher

  abstract val settingsStore: ActiveDriveInfoHolder?

  abstract val driveDetector: SensorLifecycle?

  abstract val sensorManager: SettingsWatcher?

  abstract val scheduler: LocationUpdater?

  abstract val tripRecorder: SensorLifecycle?

  protected abstract fun stopManualDriveImpl(context: Context): GallevoOperationResult

  abstract val startTimestamp: Long?

  abstract val debugDataStore: TaskScheduler?

  abstract fun teardownImpl(context: Context): GallevoOperationResult

  /**
   * startInsurancePeriodInternal records the newly started insurance period through this store.
   */
  abstract val database: GallevoSharedPreferences

  /**
   * When non-null, its tripLog is told about each vehicle that is associated or dissociated, after
   * the instance's vehicle list is updated.
   */
  abstract val vehicleManager: TripManager?

  abstract fun getSecondaryComponent(): ServiceComponent

  /**
   * getGallevoSettingsAsync runs the complete settings check through this provider. When it is
   * null, no check runs and the settings callback is never invoked.
   */
  abstract val settingsProvider: SettingsChecker?

  abstract fun isTrackingEnabled(): Boolean

  abstract fun isAutoTrackingEnabled(): Boolean

  abstract fun pauseServices()

  abstract fun isInitialized(): Boolean

  abstract fun isStarted(): Boolean

  abstract fun startServices()

  /**
   * Runs after initialize on a full setup, and after a same-configuration re-setup only when that
   * re-setup succeeded.
   */
  abstract fun onSetupComplete()

  abstract fun resetState()

  abstract fun resumeServices()

  abstract fun disposeServices()

  /** Records the SDK's named metrics. */
  val loggingTool = MetricLogger()

  /**
   * Pairs a unit of work with an optional app callback. runOperation calls execute on the SDK
   * handler and deliverResult on the main handler. With a null callback the result is dropped,
   * which is how the feedback entry points work.
   */
  internal abstract class OperationTask(private val callback: GallevoOperationCallback?) {
    fun deliverResult(result: GallevoOperationResult) {
      val completionCallback = callback
      if (completionCallback != null) {
        completionCallback.onCompletion(result)
      }
    }

    abstract fun execute(): GallevoOperationResult
  }

  /**
   * Mutable holder through which setupInBackgroundThread hands its result back to setupInternal,
   * which reads result to decide between teardown and starting services.
   */
  internal class SetupResult(var result: GallevoOperationResult)

  companion object {
    private const val LOG_TAG = "GallevoImpl"
    /**
     * These names are passed to PublicApiMetricGenerator.broadcastMethodCall so each public call
     * is counted. Several other entry points pass inline literals instead.
     */
    private const val START_DRIVE = "startDrive"
    private const val STOP_MANUAL_DRIVE = "stopManualDrive"
    private const val START_DRIVE_WITH_PERIOD_1 = "startDriveWithPeriod1"
    private const val START_DRIVE_WITH_PERIOD_2 = "startDriveWithPeriod2"
    private const val START_DRIVE_WITH_PERIOD_3 = "startDriveWithPeriod3"
    private const val ADD_DRIVE_CATEGORY_FEEDBACK = "addDriveCategory"
    private const val ADD_EVENT_OCCURRENCE = "addEventOccurrence"
    private const val GET_GALLEVO_SETTINGS = "getGallevoSettings"
    private const val STOP_PERIOD = "stopPeriod"

    @JvmField
    val tripLock = Any()

    @JvmField
    val settingsLock = Any()

    @JvmField
    val vehicleLock = Any()

    @JvmField
    val sessionLock = Any()

    /**
     * null value indicates that either we failed during start up or SDK has been torn down successfully
     */
    @JvmStatic
    protected var instance: GallevoImpl2? = null

    /**
     * Caches the first ServiceManagerFactory provider found. If no provider is registered it stays
     * null, so each call to getServiceManagerFactory repeats the lookup.
     */
    private var sServieManagerFactory: ServiceManagerFactory? = null

    @JvmStatic
    fun getActiveDriveInfo(context: Context): ActiveDriveInfo? {
      // Reads the field without creating an instance, so before setup, or after teardown in this
      // process, it returns null and posts no metric.
      val impl = instance ?: return null
      // The metric is posted to the SDK handler and counted later, while the drive info is read on
      // the caller's thread right away.
      ZdHandlers.postWithContext(context) {
        PublicApiMetricGenerator.broadcastMethodCall(context, "getActiveDriveInfo")
      }
      return impl.activeDriveInfoImpl
    }

    /**
     * Call this method to teardown the Gallevo SDK. This method can be called from any thread.
     *
     * @param context Where Gallevo is getting setup.
     * @param callback Callback, can be null.
     */
    @JvmStatic
    fun teardownAsync(context: Context, callback: GallevoOperationCallback?) {
      // Teardown runs on the SDK handler. When getInstance finds no instance, because setup never
      // completed internally, the operation reports success, so repeated teardowns stay harmless.
      runOperation(object : OperationTask(callback) {
        override fun execute(): GallevoOperationResult {
          val impl = getInstance(context)
          GallevoLogger.debugTagged(
            "GallevoImpl\$3", "doOnHandler",
            "Gallevo: Calling teardown on handler from public api"
          )
          if (impl != null) {
            // In mock mode both the teardown metric and the health-data collection are skipped,
            // and teardownImpl still runs.
            if (!ManifestFlags.isMockDriveEnabled(context)) {
              val sharedPreferences = GallevoSharedPreferences.getInstance(context)
              instrumentTeardownApi(context, sharedPreferences)
              AnalyticsSender.collectSdkHealthData(context, TriggerType.Teardown)
            }
            // The application context is passed so the instance never holds onto an activity
            // context.
            return impl.teardownImpl(context.applicationContext)
          }
          return GallevoOperationResult.createSuccess()
        }
      })
    }

    // Uploads a public api metric for the teardown call when the SdkMetric debug data type is enabled.
    private fun instrumentTeardownApi(context: Context, sharedPreferences: GallevoSharedPreferences) {
      // Does nothing unless a configuration is stored and the SdkMetric type is among the upload
      // keys of the stored SDK config. It then sends one JSON entry whose value is
      // {"teardown":{"total":1}}, tagged with the PublicApiInstrumentation metric type.
      val configuration: GallevoConfiguration? = sharedPreferences.getGallevoConfiguration()
      if (configuration == null) {
        GallevoLogger.debugTagged(
          LOG_TAG, "instrumentTeardownApi",
          "Skipping teardown instrumentation. Gallevo configuration is null."
        )
        return
      }
      if (!SdkConfigUtil.extractKeys(sharedPreferences.getSdkConfig()!!.upload).contains("SdkMetric")) {
        GallevoLogger.debugTagged(
          LOG_TAG, "instrumentTeardownApi",
          "Sdk Metric Debug Data Type not enabled, skipping instrumenting teardown api"
        )
        return
      }
      val sdkKey = configuration.sdkKey
      val array = JSONArray()
      val metricType: MetricType
      try {
        // The base metadata is stamped with the current time, and the metric type is added to it.
        // Any JSONException while building the entry ends the method without sending anything.
        val metadata: JSONObject = DebugDataBuilder.buildBaseJson(sharedPreferences, Clock.currentTimeMillis())
        metricType = MetricType.PublicApiInstrumentation
        metadata.put("metricType", metricType.value)
        val value = JSONObject()
        val teardownCount = JSONObject()
        teardownCount.put("total", 1)
        value.put("teardown", teardownCount)
        val entry = DebugDataStore.DebugDataItem("SdkMetric", metadata, value)
        val entryJson = JSONObject()
        entryJson.put("type", entry.type)
        entryJson.put("key", entry.key)
        entryJson.put("value", entry.value)
        array.put(entryJson)
      } catch (e: JSONException) {
        GallevoLogger.debugTagged(
          LOG_TAG, "instrumentTeardownApi",
          "Skipping teardown instrumentation. Unable to create json: %s", e.message
        )
        return
      }
      // Without a network connection the built array is simply not sent, since nothing here queues
      // it for later.
      if (NetworkUtil.isNetworkConnected(context)) {
        HttpClient.postDebugData(metricType.toString(), context, array, sdkKey, 5000)
      }
    }

    /**
     * Appropriate instance of this impl is created here.
     * If its mock mode, instance is MockDriveSdk
     * otherwise its GallevoImpl.
     */
    @JvmStatic
    @Synchronized
    fun getInstance(context: Context): GallevoImpl2? {
      // Synchronized on the companion object so that two threads cannot both see null and create
      // two instances. The internal setup flag is the gate: if it is false the field is cleared,
      // so a later peekInstance also returns null. Example: a fresh install returns null until
      // setupInBackgroundThread sets the flag just before its own getInstance call.
      val isSetupInternally: Boolean = GallevoSharedPreferences.getInstance(context).isSdkSetupInternally()
      if (isSetupInternally) {
        if (instance == null) {
          // The subclass is chosen once, at creation. Changing the mock manifest flag has no
          // effect until the instance is cleared.
          instance = if (ManifestFlags.isMockDriveEnabled(context)) {
            MockDriveSdk.create(context)
          } else {
            GallevoImpl.create(context)
          }
        }
      } else {
        // Setup has not been completed yet.
        instance = null
      }
      return instance
    }

    /**
     * Returns null if the SDK is not set up or no configuration is stored. Business hours are
     * parsed only when the stored schedule JSON is non-empty.
     */
    @JvmStatic
    fun getState(context: Context): GallevoState? {
      if (!isSdkSetup(context)) {
        return null
      }
      val state = GallevoState()
      val gallevoConfiguration: GallevoConfiguration =
        GallevoSharedPreferences.getInstance(context).getGallevoConfiguration() ?: return null
      state.gallevoConfiguration = gallevoConfiguration
      val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
      // Foreground status comes from TripService itself, not from the instance, so it is filled
      // even when no instance exists yet.
      state.isForegroundService = TripService.isForeground()
      val businessHoursScheduleJson: String? = prefs.getBusinessHoursScheduleJson()
      if (!TextUtils.isEmpty(businessHoursScheduleJson)) {
        state.businessHours = BusinessHoursParser.parseShiftDetail(businessHoursScheduleJson!!)
      }
      val impl = instance
      // Pause and drive-progress fields are filled only once an instance exists in this process.
      // Otherwise they keep GallevoState defaults even when setup is done.
      if (impl != null) {
        state.pausedTillTimestamp = prefs.getPausedTillTimestamp()
        state.isDriveInProgress = impl.activeDriveInfoImpl != null
      }
      return state
    }

    /**
     * All of the work runs on the SDK handler and only when the SDK counts as set up. Startup is
     * dispatched only if the dispatcher has not been initialized yet, so repeated calls do not
     * start it twice, while partial-trip resumption and power-save logging run every time.
     */
    @JvmStatic
    fun restoreTracking(context: Context) {
      ZdHandlers.postWithContext(context) {
        if (isSdkSetup(context)) {
          if (SdkDispatcher.isNotInitialized()) {
            SdkDispatcher.dispatchStartup(context)
          }
          PartialTripFixer.resumePartialTripOnStart(context)
          BatteryUtility.logPowerSaveModeStatus(context)
        }
      }
    }

    /**
     * The metric is counted asynchronously, and the answer comes synchronously from
     * AutoTrackingController.
     */
    @JvmStatic
    fun isAutoTrackingPaused(context: Context): Boolean {
      ZdHandlers.postWithContext(context) {
        PublicApiMetricGenerator.broadcastMethodCall(context, "isAutoTrackingPaused")
      }
      return AutoTrackingController.isAutoTripTrackingPaused(context)
    }

    /**
     * True only when all four stored conditions hold: setup finished externally, the stored SDK
     * config meets the minimum version, and the notification-provider and app intent-service
     * checks pass. isSdkSetup uses it outside mock mode, and setupInBackgroundThread uses it to
     * choose the re-setup path.
     */
    private fun isSetupComplete(context: Context): Boolean {
      val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
      return (prefs.isSdkSetupExternally() &&
        SdkConfigUtil.meetsMinVersion(prefs.getSdkConfig()) &&
        prefs.isNotificationProviderBroken(context) &&
        prefs.isAppIntentServiceValid())
    }

    /**
     * take the peek if you don't want to create the instance if does not already exist
     */
    @JvmStatic
    fun peekInstance(): GallevoImpl2? {
      return instance
    }

    @JvmStatic
    fun resumeAutoTracking(context: Context): GallevoResumeAutoTrackingResult? {
      ZdHandlers.postWithContext(context) {
        PublicApiMetricGenerator.broadcastMethodCall(context, "resumeAutoTracking")
      }
      return AutoTrackingController.resumeAutoTracking(context)
    }

    /**
     * Returns as soon as the timestamp is stored, without waiting for the upload. The upload is
     * scheduled later on the SDK handler, and only if an instance exists then.
     */
    @JvmStatic
    fun sendDebugReport(context: Context): GallevoOperationResult {
      GallevoLogger.debugTagged(LOG_TAG, "sendDebugReport", "GallevoImpl: sendDebugReport")
      val timestamp: Long = Clock.currentTimeMillis()
      val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
      if (isSdkSetup(context)) {
        // Mock mode refuses before anything is stored, so no debug timestamp is recorded.
        if (ManifestFlags.isMockDriveEnabled(context)) {
          return GallevoOperationResult.createError(
            GallevoErrorCode.UNSUPPORTED_OPERATION,
            "Operation not supported by GallevoSDK-testing library"
          )
        }
        prefs.setDebugTimestamp(timestamp)
        ZdHandlers.postWithContext(context) {
          val impl = getInstance(context)
          if (impl != null) {
            PublicApiMetricGenerator.broadcastMethodCall(context, "uploadAllDebugDataAndLogs")
            JobScheduleUtils.scheduleUpload(context, impl.debugDataStore!!)
          }
        }
        return GallevoOperationResult.createSuccess()
      }
      return GallevoOperationResult.createError(
        GallevoErrorCode.SDK_NOT_SETUP,
        "Cannot call send debug report before setup."
      )
    }

    /**
     * Takes only the first provider that ServiceLoader returns. The check-then-assign is not
     * synchronized, so concurrent first calls may each run the lookup.
     */
    @JvmStatic
    fun getServiceManagerFactory(): ServiceManagerFactory? {
      if (sServieManagerFactory == null) {
        val serviceLoader = ServiceLoader.load(ServiceManagerFactory::class.java)
        if (serviceLoader.iterator().hasNext()) {
          sServieManagerFactory = serviceLoader.iterator().next()
        }
      }
      return sServieManagerFactory
    }

    /**
     * Clears the session id in preferences synchronously and returns success. The mock instance is
     * also told when the mock flag is set. Before setup it returns SDK_NOT_SETUP and clears
     * nothing.
     */
    @JvmStatic
    fun stopSession(context: Context): GallevoOperationResult {
      val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
      if (isSdkSetup(context)) {
        GallevoLogger.debugTagged(LOG_TAG, "stopSession", "Stopping session")
        ZdHandlers.postWithContext(context) { PublicApiMetricGenerator.broadcastMethodCall(context, "stopSession") }
        // removes the session id from disk
        prefs.setSessionId(null)
        if (ManifestFlags.isMockDriveEnabled(context)) {
          val impl = getInstance(context)
          impl?.setSessionId(null)
        }
        return GallevoOperationResult.createSuccess()
      }
      val result = GallevoOperationResult.createError(
        GallevoErrorCode.SDK_NOT_SETUP,
        "Cannot call stopSession before setup."
      )
      SdkUtils.logResultIfFailed(result)
      return result
    }

    @JvmStatic
    fun refreshAndSetupAsync(context: Context) {
      // Delegates the whole flow to TeardownOperation run through runOperation. No app callback is
      // involved, since that task is built from the context alone.
      runOperation(TeardownOperation(context))
    }

    /**
     * Call this method to setup the Gallevo SDK. This method is thread-safe, and can be called from any thread.
     * If an error occurs in setup, it tears down the sdk.
     * @param context Where Gallevo is getting setup.
     * @param config configuration for this driver ID
     * @param broadcastReceiverSetup class of broadcast receiver for the app.
     * @param appNotificationProvider class of notification container for the app.
     * @param callback Callback, can be null.
     */
    @JvmStatic
    fun setup(
      context: Context,
      config: GallevoConfiguration?,
      broadcastReceiverSetup: Class<out GallevoBroadcastReceiver>?,
      appNotificationProvider: Class<out GallevoNotificationProvider>?,
      callback: GallevoOperationCallback?
    ) {
      // Setup runs on the SDK handler with the application context, and its result reaches the
      // callback on the main handler through runOperation.
      runOperation(object : OperationTask(callback) {
        override fun execute(): GallevoOperationResult {
          return setupInternal(context.applicationContext, config, broadcastReceiverSetup, appNotificationProvider)
        }
      })
    }

    /**
     * Returns null, not an empty list, when the SDK is not set up, so callers can tell "not set
     * up" apart from "no vehicles".
     */
    @JvmStatic
    fun getAssociatedVehicles(context: Context): List<GallevoVehicleInfo>? {
      val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
      if (isSdkSetup(context)) {
        ZdHandlers.postWithContext(context) {
          PublicApiMetricGenerator.broadcastMethodCall(context, "getAssociatedVehicles")
        }
        return prefs.getVehicleInfoList()
      }
      return null
    }

    /**
     * returns true if the SDK has been setup
     */
    @JvmStatic
    fun isSdkSetup(context: Context): Boolean {
      // In mock mode the answer comes by reflection from the testing library's singleton: both its
      // app receiver and notification provider must be non-null, and three stored setup checks
      // must pass. Any exception, such as the class or a method being absent, gives false.
      if (ManifestFlags.isMockDriveEnabled(context)) {
        try {
          val mockClass =
            Class.forName("com.gallevo.sdk.testing.mockdrive.internal.GallevoMock")
          val getInstance = mockClass.getMethod("getInstance")
          val getAppBroadcastReceiver =
            mockClass.getMethod("getAppBroadcastReceiver")
          val appBroadcastReceiverClass = getAppBroadcastReceiver.invoke(getInstance.invoke(null))
          val getAppNotificationProvider =
            mockClass.getMethod("getAppNotificationProvider")
          val appNotificationProviderClass = getAppNotificationProvider.invoke(getInstance.invoke(null))
          val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
          if (appBroadcastReceiverClass != null &&
            appNotificationProviderClass != null &&
            prefs.isSdkSetupExternally() &&
            prefs.isNotificationProviderBroken(context) &&
            prefs.isAppIntentServiceValid()
          ) {
            return true
          }
        } catch (e: Exception) {
        }
        return false
      }
      // Outside mock mode the stored checks are not enough. A broadcast PendingIntent for
      // SetupReceiver with request code 0 must also exist. FLAG_NO_CREATE returns an existing
      // intent or null without creating one, so setup counts only while that intent is alive.
      return isSetupComplete(context) && PendingIntents.broadcastForClass(
        context.applicationContext,
        SetupReceiver::class.java,
        0, PendingIntent.FLAG_NO_CREATE
      ) != null
    }

    /**
     * Runs the setup steps on the SDK handler.
     * @param context Where Gallevo is getting setup.
     * @param config configuration for this driver ID
     * @param appIntentService class of broadcast receiver for the app.
     * @param appNotificationProvider class of notification container for the app.
     */
    @JvmStatic
    internal fun setupInternal(
      context: Context,
      config: GallevoConfiguration?,
      appIntentService: Class<out GallevoBroadcastReceiver>?,
      appNotificationProvider: Class<out GallevoNotificationProvider>?
    ): GallevoOperationResult {
      // The checks that follow run in order, and the first failure is logged and returned before
      // anything is stored or torn down.
      ThreadAssertions.assertOnMainThread()

      val result: GallevoOperationResult? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        GallevoOperationResult.createError(
          GallevoErrorCode.ANDROID_VERSION_NOT_SUPPORTED,
          VersionCheck.UNSUPPORTED_SDK_MESSAGE
        )
      } else if (appNotificationProvider == null &&
        ManifestFlags.isForegroundEnabled(context)
      ) {
        GallevoOperationResult.createError(
          GallevoErrorCode.NOTIFICATION_PROVIDER_ERROR,
          "Notification Provider is required for Gallevo SDK setup"
        )
      } else {
        null
      }
      if (result != null) {
        SdkUtils.logResultIfFailed(result)
        return result
      }

      GallevoLogger.debugTagged(
        LOG_TAG, "setup", "Setup running on thread %s",
        Thread.currentThread().name
      )

      // We keep the state of whether Gallevo has previously been setup with a valid configuration.
      val previouslySetup = isSdkSetup(context)

      // First check for mobile services
      var servicesResult = GallevoOperationResult.createSuccess()
      // When mobile services are missing, devices that match the manufacturer check are examined
      // further. A null version lookup, missing alternate services or an outdated version is an
      // error. If none of these applies, servicesResult stays success and setup proceeds without
      // the default services. Every other device gets GOOGLE_PLAY_SERVICES_UNAVAILABLE.
      if (MobileServicesUtil.areMobileServicesMissing(context)) {
        if (DeviceManufacturerUtil.isHuawei) {
          if (DeviceManufacturerUtil.getEmuiVersion() == null) {
            servicesResult =
              GallevoOperationResult.createError(
                GallevoErrorCode.UNSUPPORTED_DEVICE,
                "Gallevo SDK does not support this device, please contact support@sdk-vendor.example."
              )
          } else if (MobileServicesUtil.isHuaweiServicesMissing(context)) {
            servicesResult =
              GallevoOperationResult.createError(
                GallevoErrorCode.GOOGLE_AND_HUAWEI_MOBILE_SERVICES_UNAVAILABLE,
                "Cannot setup Gallevo SDK as both Google and Huawei Mobile Services are not available on this device."
              )
          } else if (MobileServicesUtil.isHuaweiUpdateRequired(context)) {
            servicesResult =
              GallevoOperationResult.createError(
                GallevoErrorCode.HUAWEI_MOBILE_SERVICES_UPDATE_REQUIRED,
                "Cannot setup Gallevo SDK as Huawei Mobile Services version installed on device needs to be updated."
              )
          }
        } else {
          servicesResult =
            GallevoOperationResult.createError(
              GallevoErrorCode.GOOGLE_PLAY_SERVICES_UNAVAILABLE,
              "Cannot setup Gallevo SDK as Google Play services is not available on this device."
            )
        }
      } else if (MobileServicesUtil.isMobileServicesUpdateRequired(context)) {
        servicesResult =
          GallevoOperationResult.createError(
            GallevoErrorCode.GOOGLE_PLAY_SERVICES_UPDATE_REQUIRED,
            "Cannot setup gallevo SDK as Google Play Services version installed on device needs to be updated."
          )
      }

      val setupResult: SetupResult
      if (!servicesResult.isSuccess) {
        SdkUtils.logResultIfFailed(servicesResult)
        setupResult = SetupResult(servicesResult)
      } else {
        setupResult = setupInBackgroundThread(context, config, appIntentService, appNotificationProvider)
      }

      // The failure path. getInstance may still return an instance if preferences are marked as
      // set up internally from an earlier setup, so extra details for the error code are logged
      // and that instance is torn down. Without an instance, only the logs are flushed.
      if (!setupResult.result.isSuccess) {
        val impl = getInstance(context)
        if (impl != null) {
          when (setupResult.result.errorCode) {
            GallevoErrorCode.INVALID_SDK_KEY -> {
              val passedSdkKey = config?.sdkKey
              GallevoLogger.debugTagged(
                LOG_TAG,
                "setup",
                "Passed sdkKey: " + if (passedSdkKey.isNullOrEmpty()) passedSdkKey else "<hidden>"
              )
            }
            GallevoErrorCode.INVALID_DRIVER_ID -> {
              GallevoLogger.debugTagged(
                LOG_TAG,
                "setup",
                "Passed userId: " + config?.driverId
              )
            }
            GallevoErrorCode.NOTIFICATION_PROVIDER_ERROR -> {
              GallevoLogger.debugTagged(
                LOG_TAG,
                "setup",
                "NotificationProvider: " +
                  if (appNotificationProvider == null) {
                    "null"
                  } else {
                    appNotificationProvider.name
                  }
              )
            }
            else -> {
              GallevoLogger.debugTagged(
                LOG_TAG,
                "setup",
                "Setup task failed with error code: " + setupResult.result.errorCode
              )
            }
          }
          GallevoLogger.debugTagged(
            LOG_TAG,
            "setup",
            "Setup failed: " + setupResult.result.errorMessage
          )
          impl.teardownImpl(context)
        } else {
          SdkLogger.flushAllLogs()
        }
      } else {
        // The success path. The non-null assertions rely on setupInBackgroundThread having set the
        // internal flag, which makes getInstance create the instance, and on validation having
        // rejected a null config.
        if (GallevoServiceManager.isEnabled()) {
          getInstance(context)!!.startPlatformService(context, 5)
        }
        val current = instance
        // setupRegion runs before startServices, so a region failure leaves services unstarted.
        // The failure is returned without tearing down the instance.
        if (!current!!.setupRegion(context, config!!.region, previouslySetup)) {
          val regionResult = GallevoOperationResult.createError(
            GallevoErrorCode.GALLEVO_SDK_ERROR,
            "Something bad happened. Gallevo SDK is in inconsistent state. Contact support@sdk-vendor.example if problem persists."
          )
          GallevoLogger.debugTagged(
            LOG_TAG, "setup",
            "Setup failed: " + regionResult.errorMessage
          )
          return regionResult
        }
        current.startServices()

        // Broadcast the location settings and location permission state.
        val localBroadcaster: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcaster.sendBroadcast(Intent("com.gallevo.sdk.LOCATION_SETTINGS"))
        localBroadcaster.sendBroadcast(Intent("com.gallevo.sdk.LOCATION_PERMISSION"))

        PublicApiMetricGenerator.broadcastMethodCall(context, "setup")
        // Startup work is queued to the SDK handler and runs after this method has returned its
        // result.
        ZdHandlers.postWithContext(
          context,
          SdkStartupTask(context)
        )
        AnalyticsSender.collectSdkHealthData(context, TriggerType.SdkSetup)
      }
      return setupResult.result
    }

    /**
     * Called directly by setupInternal, so it runs on the same thread despite its name. A full
     * setup authenticates, stores the driver id and configuration, sets the internal flag,
     * initializes the instance and sets the external flag last. An unchanged configuration takes a
     * shorter path that only updates the mode and attributes.
     */
    private fun setupInBackgroundThread(
      context: Context,
      config: GallevoConfiguration?,
      appIntentService: Class<out GallevoBroadcastReceiver>?,
      appNotificationProvider: Class<out GallevoNotificationProvider>?
    ): SetupResult {
      // Validation order: null config, then driver id present, valid and at most 64 characters,
      // then SDK key present, then region non-null. Example: a valid 70-character driver id fails
      // with "driverId cannot be longer than 64 characters." before the key is looked at, and an
      // empty driver id falls to the final else.
      val validationResult: GallevoOperationResult =
        if (config == null) {
          GallevoOperationResult.createError(
            GallevoErrorCode.GALLEVO_CONFIGURATION_ERROR,
            "Cannot perform this operation as GallevoConfiguration is null"
          )
        } else if (config.driverId != null && "" != config.driverId) {
          if (!SdkUtils.isValidKey(config.driverId)) {
            GallevoOperationResult.createError(
              GallevoErrorCode.INVALID_DRIVER_ID,
              "Not a valid driver Id, cannot continue. Please look at Gallevo.isValidInputParameter(String) for list of disallowed characters in driverId"
            )
          } else if (config.driverId.length > 64) {
            GallevoOperationResult.createError(
              GallevoErrorCode.INVALID_DRIVER_ID,
              "driverId cannot be longer than 64 characters."
            )
          } else {
            val sdkKey = config.sdkKey
            if (sdkKey != null && "" != sdkKey) {
              if (config.region == null) {
                GallevoOperationResult.createError(
                  GallevoErrorCode.REGION_UNSUPPORTED,
                  "Not a supported region. Please contact support@sdk-vendor.example."
                )
              } else {
                GallevoOperationResult.createSuccess()
              }
            } else {
              GallevoOperationResult.createError(
                GallevoErrorCode.INVALID_SDK_KEY,
                "Not a valid sdk key, cannot continue. To get your key, please sign up at https://developers.sdk-vendor.example..  If you have already signed up, ensure that you are using the SDK key from your account and not the Analytics API key for SDK setup."
              )
            }
          }
        } else {
          GallevoOperationResult.createError(
            GallevoErrorCode.INVALID_DRIVER_ID,
            "Invalid value supplied for driver id. It should be a non null, non empty string which uniquely identifies this driver for this application"
          )
        }
      if (!validationResult.isSuccess) {
        SdkUtils.logResultIfFailed(validationResult)
        return SetupResult(validationResult)
      }
      val configuration: GallevoConfiguration = config!!

      val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
      val priorConfig: GallevoConfiguration? = prefs.getGallevoConfiguration()
      // With no stored configuration, which means a first setup or a reinstall, a region file left
      // in the SDK files directory must match the configured region. If the file cannot be read or
      // parsed, the error is ignored and setup continues.
      if (priorConfig == null) {
        // Data restored on reinstall must have been created for the same region.
        val dataFile = File(File(context.filesDir, "com.gallevo.sdk"), "regionName.json")
        if (dataFile.exists()) {
          try {
            val dataJson: String = FileInputStream(dataFile).readText()
            if (JSONObject(dataJson).getInt("region") != configuration.region.value) {
              return SetupResult(
                GallevoOperationResult.createError(
                  GallevoErrorCode.REGION_SWITCH_ERROR,
                  "Changing region is not allowed. Please contact support@sdk-vendor.example."
                )
              )
            }
          } catch (e: IOException) {
          } catch (e: JSONException) {
          }
        }
      } else if (priorConfig.region != configuration.region) {
        return SetupResult(
          GallevoOperationResult.createError(
            GallevoErrorCode.REGION_SWITCH_ERROR,
            "Changing region is not allowed. Please contact support@sdk-vendor.example."
          )
        )
      }
      // Re-setup only applies when setup completed earlier. If the configuration is unchanged and
      // the computed driver id matches the stored one, the receiver and provider classes are
      // refreshed and the mode and attributes are updated in place, with no authentication.
      if (isSetupComplete(context) && priorConfig != null) {
        if (SdkUtils.isSameConfiguration(priorConfig, configuration)) {
          // If the Gallevo ID computed from the app id, android id and driver id differs from the
          // stored one, the data was restored from a backup and the SDK is re-initialized.
          val appId = context.packageName
          val sdkKey: String? = prefs.getLastSavedDriverKey()
          val driverId = configuration.driverId
          val androidId = DeviceIdProvider.AndroidIdReader.getAndroidId(context)
          // This comparison computes the id from the last saved driver key, whereas a full setup
          // later computes it from the parsed key's application id. A mismatch falls through to
          // re-initialization.
          if (SdkUtils.computeDriverId(appId, sdkKey, driverId, androidId, configuration.region)
              .equals(prefs.getDriverId())
          ) {
            GallevoLogger.info(LOG_TAG, "setupInBackgroundThread", "Gallevo is already setup for this driver Id.")
            prefs.setAppIntentService(appIntentService)
            prefs.setNotificationProviderClass(appNotificationProvider)
            val impl = getInstance(context)
            val current = instance
            // A failed mode change returns at once, so the new configuration is not saved and
            // onSetupComplete is skipped. Otherwise attributes are updated only if they changed,
            // then the configuration is saved.
            val detectionModeSetup: GallevoOperationResult? = run {
              var modeResult: GallevoOperationResult? = null
              if (configuration.gallevoDriveDetectionMode != priorConfig.gallevoDriveDetectionMode) {
                modeResult = current!!.setDetectionMode(context, configuration.gallevoDriveDetectionMode)
                if (!modeResult.isSuccess) {
                  return@run modeResult
                }
              }
              if (!configuration.driverAttributes.equals(priorConfig.driverAttributes)) {
                current!!.updateDriverAttributes(configuration.driverAttributes)
              }
              GallevoSharedPreferences.getInstance(context).setGallevoConfiguration(configuration)
              modeResult ?: GallevoOperationResult.createSuccess()
            }
            if (detectionModeSetup != null && detectionModeSetup.isSuccess) {
              impl!!.onSetupComplete()
            }
            return SetupResult(detectionModeSetup ?: GallevoOperationResult.createSuccess())
          }
          GallevoLogger.info(
            LOG_TAG,
            "setupInBackgroundThread",
            "Setup called with same configuration after back up and restore of SDK data. " +
              "Re-initializing the SDK."
          )
          // Cached preference values are dropped so that the full setup below reads fresh data.
          // Nothing is torn down on this path.
          GallevoSharedPreferences.clearCachedValues()
        } else {
          // already running with different configuration. teardown and continue
          GallevoLogger.info(
            LOG_TAG, "setupInBackgroundThread",
            "Gallevo is setup already with a different configuration. Tearing it down and re-initializing"
          )
          // A different configuration tears down the current instance, which is expected to clear
          // the stored setup state, before the full setup continues with the new configuration.
          val impl = getInstance(context)
          if (impl != null) {
            GallevoLogger.debugTagged(
              LOG_TAG, "setupInBackgroundThread",
              "Setup called with a different configuration"
            )
            impl.teardownImpl(context)
          } else {
            SdkLogger.flushAllLogs()
          }
        }
      }
      var sdkKey: SdkKey? = null
      var androidId = ""
      // Authentication and driver id computation are skipped in mock mode, so sdkKey stays null
      // and no driver id is stored.
      if (!ManifestFlags.isMockDriveEnabled(context)) {
        androidId = DeviceIdProvider.AndroidIdReader.getAndroidId(context)
        val authenticateResponse: GallevoAuthenticateResponse? =
          GallevoAuthenticateResponse.resolve(context, prefs, configuration, androidId)
        // Either a null response or an invalid-key status maps to INVALID_SDK_KEY. That check
        // comes first so the when below can use the response as non-null.
        if (authenticateResponse == null || authenticateResponse.sdkAuthStatusCode == SdkInitStatus.INVALID_SDK_KEY) {
          val result = GallevoOperationResult.createError(
            GallevoErrorCode.INVALID_SDK_KEY,
            "Not a valid sdk key, cannot continue. To get your key, please sign up at https://developers.sdk-vendor.example..  If you have already signed up, ensure that you are using the SDK key from your account and not the Analytics API key for SDK setup."
          )
          SdkUtils.logResultIfFailed(result)
          return SetupResult(result)
        }
        // Only OK continues. REGION_UNSUPPORTED and USER_DEPROVISIONED have their own errors, and
        // every other status is reported as NETWORK_NOT_AVAILABLE.
        when (authenticateResponse.sdkAuthStatusCode) {
          SdkInitStatus.REGION_UNSUPPORTED -> {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.REGION_UNSUPPORTED,
              "Not a supported region. Please contact support@sdk-vendor.example."
            )
            SdkUtils.logResultIfFailed(result)
            return SetupResult(result)
          }
          SdkInitStatus.USER_DEPROVISIONED -> {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.USER_DEPROVISIONED,
              "The user has been deprovisioned from using the Gallevo SDK."
            )
            SdkUtils.logResultIfFailed(result)
            return SetupResult(result)
          }
          SdkInitStatus.OK -> {
          }
          else -> {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.NETWORK_NOT_AVAILABLE,
              "Cannot setup on device as network connectivity is unavailable or is flaky. Gallevo setup requires network connectivity. Try again after connecting the device to a reliable network. Contact support@sdk-vendor.example if problem persists."
            )
            SdkUtils.logResultIfFailed(result)
            return SetupResult(result)
          }
        }
        // The decoded config must have all five sections present and a parsable SDK key, or setup
        // fails with a parse error before anything is stored.
        val gallevoSdkConfig: SdkConfig? = SdkConfigUtil.fromBinary(authenticateResponse.sdkConfig)
        if (gallevoSdkConfig == null ||
          gallevoSdkConfig.tripDetection == null ||
          gallevoSdkConfig.eventDetection == null ||
          gallevoSdkConfig.upload == null ||
          gallevoSdkConfig.misc == null ||
          gallevoSdkConfig.sdkKey == null ||
          SdkConfigUtil.parseSdkKey(gallevoSdkConfig.sdkKey) == null
        ) {
          return SetupResult(
            GallevoOperationResult.createError(
              GallevoErrorCode.GALLEVO_SDK_ERROR,
              "Unable to parse binary network response. Please contact support@sdk-vendor.example if issue persists."
            )
          )
        }
        if (!SdkConfigUtil.meetsMinVersion(gallevoSdkConfig)) {
          return SetupResult(
            GallevoOperationResult.createError(
              GallevoErrorCode.GALLEVO_SDK_ERROR,
              "Invalid network response. Please contact support@sdk-vendor.example."
            )
          )
        }
        // Parsed again to get a typed SdkKey. The null branch after it mirrors the check above and
        // returns INVALID_SDK_KEY.
        val parsedSdkKey: SdkKey? = SdkConfigUtil.parseSdkKey(gallevoSdkConfig.sdkKey)
        if (parsedSdkKey == null) {
          val result = GallevoOperationResult.createError(
            GallevoErrorCode.INVALID_SDK_KEY,
            "Unable to parse SDK key. Please contact support@sdk-vendor.example if issue persists."
          )
          SdkUtils.logResultIfFailed(result)
          return SetupResult(result)
        }
        sdkKey = parsedSdkKey
        // Motorcycle setup is rejected when the motorcycle entitlement is not enabled.
        if (!SdkConfigUtil.isCollectionEnabled(gallevoSdkConfig) &&
          configuration.driverAttributes.vehicleType == GallevoVehicleType.MOTORCYCLE
        ) {
          val result = GallevoOperationResult.createError(
            GallevoErrorCode.UNSUPPORTED_VEHICLE_TYPE,
            "Motorcycle feature is not currently supported. Please contact support@sdk-vendor.example."
          )
          SdkUtils.logResultIfFailed(result)
          return SetupResult(result)
        }
        // The stored driver id is computed from the package name, the key's application id, the
        // app driver id, the Android id and the region. A null or empty result fails setup before
        // anything is saved.
        val newDriverId: String? = SdkUtils.computeDriverId(
          context.packageName,
          parsedSdkKey.applicationId,
          configuration.driverId,
          androidId,
          configuration.region
        )
        if (newDriverId == null || "" == newDriverId) {
          val result = GallevoOperationResult.createError(
            GallevoErrorCode.GALLEVO_SDK_ERROR,
            "Driver Id could not be computed. Driver id: " + configuration.driverId
          )
          SdkUtils.logResultIfFailed(result)
          return SetupResult(result)
        }
        GallevoLogger.debugTagged(LOG_TAG, "setupInBackgroundThread", StringUtils.concat("Created new id : ", newDriverId))
        // The driver id and the authentication response are stored before the configuration, so a
        // later failure in this method leaves them in place.
        prefs.setDriverId(newDriverId)
        prefs.saveAuthenticateResponse(authenticateResponse)
      }
      // Runs in both mock and real mode, and replaces the receiver, provider and configuration
      // saved earlier.
      prefs.setAppIntentService(appIntentService)
      prefs.setNotificationProviderClass(appNotificationProvider)
      prefs.setGallevoConfiguration(configuration)

      // Only logged. A non-null instance before the flag is set is not cleared or torn down here.
      if (instance != null && !prefs.isSdkSetupInternally()) {
        GallevoLogger.debugTagged(
          LOG_TAG, "setupInBackgroundThread",
          "Gallevo instance is not null even though this is a new setup call"
        )
      }

      // Must come before getInstance, which returns null and clears the field while this flag is
      // false. The non-null assertion on the next call depends on this order.
      prefs.setSdkSetupInternally(true)

      val impl: GallevoImpl2? = getInstance(context)
      impl!!.initialize(
        sdkKey?.applicationId,
        configuration,
        androidId,
        DeviceInfo.create(context),
        prefs.getInternalDriverAttributes()
      )
      impl.onSetupComplete()

      // Set last, so isSetupComplete, and therefore isSdkSetup, turns true only after initialize
      // and onSetupComplete have both run.
      prefs.setSdkSetupExternally(true)

      GallevoLogger.info(LOG_TAG, "setupInBackgroundThread", "Gallevo is setup.")
      return SetupResult(GallevoOperationResult.createSuccess())
    }

    /**
     * Ends the current period in three steps: switch detection to AUTO_OFF, stop a manual drive if
     * one is running, then call finishInsurancePeriod. A failed mode change is reported as
     * SDK_NOT_SETUP.
     */
    private fun stopPeriodInternal(context: Context): GallevoOperationResult {
      val impl = getInstance(context)
      if (impl == null) {
        val result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP,
          "Cannot call stopInsurancePeriod before setup."
        )
        SdkUtils.logResultIfFailed(result)
        return result
      }
      if (!impl.setDetectionMode(context, GallevoDriveDetectionMode.AUTO_OFF).isSuccess) {
        val result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP,
          "Cannot call stopInsurancePeriod before setup."
        )
        SdkUtils.logResultIfFailed(result)
        return result
      }

      // A manual drive in progress is stopped before the period ends.
      val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
      // getState fills isDriveInProgress only when the instance field is set, which holds here
      // because getInstance returned non-null. A stored tracking id marks the drive as manual.
      val state: GallevoState? = getState(context)
      if (state != null && state.isDriveInProgress && prefs.getTrackingId() != null) {
        val result: GallevoOperationResult = impl.stopManualDriveImpl(context)
        if (!result.isSuccess) {
          return result
        }
      }
      return impl.finishInsurancePeriod()
    }

    /**
     * The setup check and metric run on the SDK handler. Unlike stopPeriodInternal's own check, it
     * needs isSdkSetup to be true, not just an instance.
     */
    @JvmStatic
    fun stopPeriod(context: Context, callback: GallevoOperationCallback?) {
      runOperation(object : OperationTask(callback) {
        override fun execute(): GallevoOperationResult {
          if (!isSdkSetup(context)) {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call stopInsurancePeriod before setup."
            )
            SdkUtils.logResultIfFailed(result)
            return result
          }
          PublicApiMetricGenerator.broadcastMethodCall(context, STOP_PERIOD)
          return stopPeriodInternal(context)
        }
      })
    }

    /**
     * Refuses while the SDK counts as set up, so a teardown has to come first. It then deletes the
     * SDK databases by name prefix, clears the in-memory log buffers, stops drive receivers,
     * deletes the SDK directory and transit files, and resets preferences. The static instance
     * field is left as it is.
     */
    @JvmStatic
    fun wipeOut(appContext: Context, callback: GallevoOperationCallback?) {
      runOperation(object : OperationTask(callback) {
        override fun execute(): GallevoOperationResult {
          GallevoLogger.debugTagged(
            "GallevoImpl\$18", "doOnHandler",
            "GallevoImpl: Calling wipeOut on the Gallevo SDK"
          )
          if (isSdkSetup(appContext)) {
            GallevoLogger.debugTagged("GallevoImpl\$18", "doOnHandler", "Wipe out request denied since SDK is setup")
            return GallevoOperationResult.createError(
              GallevoErrorCode.GALLEVO_SDK_NOT_TORN_DOWN,
              "Cannot wipe out while sdk is running."
            )
          }

          for (name in appContext.databaseList()) {
            // Delete all databases created by Gallevo SDK
            if (name.startsWith("com.gallevo.sdk.db.")) {
              appContext.deleteDatabase(name)
            }
          }
          for (category in LogBufferLevel.values()) {
            category.logList.clear()
          }
          DriveBroadcastReceiver.stopAll(appContext)

          // Delete all files created by gallevo.
          SdkUtils.deleteRecursively(appContext.getSdkDirectory())
          appContext.filesDir.deleteFilesWithPrefix("gallevo_transit_")
          GallevoSharedPreferences.getInstance(appContext).resetPreferences(true)
          return GallevoOperationResult.createSuccess()
        }
      })
    }

    /**
     * Checks run in order: setup, then a non-empty id, then valid characters, and only after those
     * is the id truncated. Example: a valid 100-character id is stored as its first 64 characters.
     * In mock mode the instance also receives the id.
     */
    @JvmStatic
    fun startSession(context: Context, sessionId: String?): GallevoOperationResult {
      val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
      if (isSdkSetup(context)) {
        ZdHandlers.postWithContext(context) { PublicApiMetricGenerator.broadcastMethodCall(context, "startSession") }

        if (sessionId != null && "" != sessionId) {
          if (!SdkUtils.isValidKey(sessionId)) {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.INVALID_SESSION_ID,
              "Not a valid session id. Please look at Gallevo.isValidInputParameter(String) for list of disallowed characters in session id."
            )
            SdkUtils.logResultIfFailed(result)
            return result
          }

          // truncate session id to at most 64 characters
          val truncSessionId = sessionId.substring(0, min(sessionId.length, 64))
          GallevoLogger.debugTagged(
            LOG_TAG, "startSession",
            StringUtils.concat("Starting session with id : ", truncSessionId)
          )
          prefs.setSessionId(truncSessionId)
          if (ManifestFlags.isMockDriveEnabled(context)) {
            val impl: GallevoImpl2? = getInstance(context)
            if (impl != null) {
              impl.setSessionId(truncSessionId)
            }
          }
          return GallevoOperationResult.createSuccess()
        }
        val result = GallevoOperationResult.createError(
          GallevoErrorCode.INVALID_SESSION_ID,
          "Session id cannot be null or empty."
        )
        SdkUtils.logResultIfFailed(result)
        return result
      }
      val result = GallevoOperationResult.createError(
        GallevoErrorCode.SDK_NOT_SETUP,
        "Cannot call startSession before setup."
      )
      SdkUtils.logResultIfFailed(result)
      return result
    }

    /**
     * given driveId derive and add categorical feedback
     */
    @JvmStatic
    fun addDriveCategoryFeedback(
      context: Context, driveId: String?,
      category: GallevoFeedback.DriveCategory?
    ) {
      // The drive id must parse as a long, which becomes the trip timestamp. A null or non-numeric
      // id fails in parseLong, and the error is dropped because the callback is null.
      runOperation(object : OperationTask(null) {
        override fun execute(): GallevoOperationResult {
          val feedback = TripFeedback()
          feedback.timestamp = Clock.currentTimeMillis()
          try {
            feedback.tripTimestamp = java.lang.Long.parseLong(driveId)
          } catch (e: NumberFormatException) {
            return GallevoOperationResult.createError(
              GallevoErrorCode.GALLEVO_SDK_ERROR,
              "Invalid driveId: $driveId. Feedback ignored"
            )
          }
          feedback.falseTrip = false
          // CAR sets only the transportation mode, and the two CAR_ variants add a traveler mode.
          // INVALID marks a false trip and sets no mode. A null category reaches the else branch
          // and throws.
          when (category) {
            GallevoFeedback.DriveCategory.CAR -> {
              feedback.transportationMode = TransportationMode.Car
            }
            GallevoFeedback.DriveCategory.CAR_DRIVER -> {
              feedback.travelerMode = TravelerMode.Driver
              feedback.transportationMode = TransportationMode.Car
            }
            GallevoFeedback.DriveCategory.CAR_PASSENGER -> {
              feedback.travelerMode = TravelerMode.Passenger
              feedback.transportationMode = TransportationMode.Car
            }
            GallevoFeedback.DriveCategory.TRAIN -> {
              feedback.transportationMode = TransportationMode.Train
            }
            GallevoFeedback.DriveCategory.BUS -> {
              feedback.transportationMode = TransportationMode.Bus
            }
            GallevoFeedback.DriveCategory.BICYCLE -> {
              feedback.transportationMode = TransportationMode.Bicycle
            }
            GallevoFeedback.DriveCategory.FOOT -> {
              feedback.transportationMode = TransportationMode.OnFoot
            }
            GallevoFeedback.DriveCategory.MOTORCYCLE -> {
              feedback.transportationMode = TransportationMode.Motorcycle
            }
            GallevoFeedback.DriveCategory.TRANSIT -> {
              feedback.transportationMode = TransportationMode.Transit
            }
            GallevoFeedback.DriveCategory.FLIGHT -> {
              feedback.transportationMode = TransportationMode.Flight
            }
            GallevoFeedback.DriveCategory.INVALID -> {
              feedback.falseTrip = true
            }
            GallevoFeedback.DriveCategory.NOT_CAR -> {
              feedback.transportationMode = TransportationMode.NotCar
            }
            GallevoFeedback.DriveCategory.OTHER -> {
              feedback.transportationMode = TransportationMode.Other
            }
            else -> throw UnsupportedOperationException()
          }
          // The instance is checked after parsing, so a bad drive id reports GALLEVO_SDK_ERROR
          // even before setup.
          val impl = getInstance(context)
            ?: return GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call addDriveCategoryFeedback before setup."
            )
          PublicApiMetricGenerator.broadcastMethodCall(context, ADD_DRIVE_CATEGORY_FEEDBACK)
          return impl.addTripFeedbackImpl(feedback)
        }
      })
    }

    /**
     * Feedback for a particular event in a drive.
     * driveId: id of the drive
     * timestamp: time of the event
     * eventType: hard acceleration, hard braking, sharp turn etc
     * isTrue: true if the event did occur, false for a false alert.
     */
    @JvmStatic
    fun addEventOccurrence(
      context: Context, driveId: String?,
      timestamp: Long, eventType: GallevoEventType?, isTrue: Boolean
    ) {
      // Parses the drive id the same way as drive feedback, maps the public event type to the
      // internal one, and stores falseEvent as the inverse of isTrue. Example: isTrue false marks
      // the event as a false alert.
      runOperation(object : OperationTask(null) {
        override fun execute(): GallevoOperationResult {
          val eventFeedback =
            EventFeedback()
          eventFeedback.timestamp = Clock.currentTimeMillis()
          try {
            eventFeedback.tripTimestamp = java.lang.Long.parseLong(driveId)
          } catch (e: NumberFormatException) {
            return GallevoOperationResult.createError(
              GallevoErrorCode.GALLEVO_SDK_ERROR,
              "Invalid driveId: $driveId. Feedback ignored."
            )
          }
          eventFeedback.eventTimestamp = timestamp
          eventFeedback.falseEvent = !isTrue
          eventFeedback.eventType = DataTypeMapper.toInternalEventType(eventType)
          val impl = getInstance(context)
            ?: return GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call addEventFeedback before setup."
            )
          PublicApiMetricGenerator.broadcastMethodCall(context, ADD_EVENT_OCCURRENCE)
          return impl.addEventFeedbackImpl(eventFeedback)
        }
      })
    }

    /**
     * Used to fetch details about the Gallevo SDK setup.
     */
    @JvmStatic
    fun getGallevoSettingsAsync(context: Context, callback: GallevoSettingsCallback) {
      // In mock mode the raw callback is called synchronously on the caller's thread with empty
      // error and warning lists, bypassing the main-thread wrapper. Otherwise the check runs on
      // the SDK handler, and nothing is called back when there is no instance.
      val completionCallback = MainThreadSettingsCallback(callback)
      if (ManifestFlags.isMockDriveEnabled(context)) {
        val errors = ArrayList<GallevoSettingError>()
        val warnings = ArrayList<GallevoSettingWarning>()
        callback.onComplete(GallevoSettings(errors, warnings))
      } else {
        ZdHandlers.postWithContext(context) {
          val impl = getInstance(context)
          if (impl != null) {
            PublicApiMetricGenerator.broadcastMethodCall(context, GET_GALLEVO_SETTINGS)
            impl.settingsProvider?.maybeExecuteCompleteSettingsCheck(context, completionCallback)
          }
        }
      }
    }

    /**
     * Looks up the stored trip with the given timestamp and reports its internal drive type on the app thread.
     */
    @JvmStatic
    fun getInternalDriveTypePreview(
      context: Context,
      tripTimestamp: Long,
      callback: GallevoInternalDriveTypePreviewCallback
    ) {
      // The lookup runs on the SDK handler, and the callback is always posted to the main handler,
      // with null when there is no instance, no store, no trip or no mapped type.
      val handler = SdkUtils.createMainHandler()
      ZdHandlers.post {
        val impl = getInstance(context)
        var preview: GallevoInternalDriveTypePreview? = null
        val dataStore: DataStore? = impl?.dataStore
        val trip: Trip? = dataStore?.getDataPoint(Trip::class.java, tripTimestamp)
        if (trip == null) {
          GallevoLogger.debugTagged(
            "InternalDriveTypeUtil", "fetchInternalDriveType",
            "Cannot find trip in the db to fetch internalDriveType"
          )
        } else {
          // NotCar, Invalid, Other and a null type produce no preview. Every other trip type maps
          // to the preview value with the same name.
          preview = when (trip.tripTypeV2) {
            null -> {
              GallevoLogger.debugTagged(
                "InternalDriveTypeUtil", "tripTypeToInternalDriveType",
                "tripTypeV2 is null while converting to internalDriveType"
              )
              null
            }
            TripType.NotCar -> null
            TripType.Drive -> GallevoInternalDriveTypePreview.Drive
            TripType.Driver -> GallevoInternalDriveTypePreview.Driver
            TripType.Passenger -> GallevoInternalDriveTypePreview.Passenger
            TripType.Bicycle -> GallevoInternalDriveTypePreview.Bicycle
            TripType.Transit -> GallevoInternalDriveTypePreview.Transit
            TripType.HighSpeedVehicle -> GallevoInternalDriveTypePreview.HighSpeedVehicle
            TripType.Motorcycle -> GallevoInternalDriveTypePreview.Motorcycle
            TripType.Bus -> GallevoInternalDriveTypePreview.Bus
            TripType.OffRoad -> GallevoInternalDriveTypePreview.OffRoad
            TripType.Invalid -> null
            TripType.Other -> null
          }
        }
        val result = preview
        handler.post { callback.onCompletion(result) }
      }
    }

    @JvmStatic
    fun setGallevoDriveDetectionMode(
      context: Context,
      mode: GallevoDriveDetectionMode,
      callback: GallevoOperationCallback?
    ) {
      // Returns SDK_NOT_SETUP only when getInstance finds no instance. It does not consult
      // isSdkSetup, so a set-up-internally instance is enough.
      runOperation(object : OperationTask(callback) {
        override fun execute(): GallevoOperationResult {
          val impl = getInstance(context)
          if (impl == null) {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call setGallevoDriveDetectionMode before setup."
            )
            SdkUtils.logResultIfFailed(result)
            return result
          }
          PublicApiMetricGenerator.broadcastMethodCall(context, "setGallevoDriveDetectionMode")
          return impl.setDetectionMode(context, mode)
        }
      })
    }

    /**
     * start an insurance period.
     */
    @JvmStatic
    fun startPeriod(
      context: Context,
      insurancePeriod: InsurancePeriod?,
      callback: GallevoOperationCallback?
    ) {
      // Returns success without restarting when the stored period is already the requested one.
      // Otherwise the current period is stopped and the new one started with no tracking id. The
      // metric name does not depend on the period.
      runOperation(object : OperationTask(callback) {
        override fun execute(): GallevoOperationResult {
          if (!isSdkSetup(context)) {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call startInsurancePeriod before setup."
            )
            SdkUtils.logResultIfFailed(result)
            return result
          }
          PublicApiMetricGenerator.broadcastMethodCall(context, "startPeriod1")
          val currentPeriod = GallevoSharedPreferences.getInstance(context).getInsurancePeriod()
          if (currentPeriod === insurancePeriod) {
            return GallevoOperationResult.createSuccess()
          }
          return startInsurancePeriodInternal(context, insurancePeriod, null)
        }
      })
    }

    /**
     * start an insurance period and a drive with the given tracking id.
     */
    @JvmStatic
    fun startDrive(
      context: Context,
      trackingId: String?,
      period: InsurancePeriod?,
      callback: GallevoOperationCallback?
    ) {
      // Starts a period and then a tagged manual drive. The tracking id must be non-empty and
      // valid. A repeat call with the same period and the same id, after truncation to 64
      // characters, is a no-op success.
      runOperation(object : OperationTask(callback) {
        override fun execute(): GallevoOperationResult {
          GallevoLogger.debugTagged(
            "GallevoImpl\$11", "doOnHandler", "Calling startDriveWithInsurance%s with %s",
            period!!.name, trackingId
          )
          if (!isSdkSetup(context)) {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call startInsurancePeriod before setup."
            )
            SdkUtils.logResultIfFailed(result)
            return result
          }
          when (period) {
            InsurancePeriod.Period1 -> PublicApiMetricGenerator.broadcastMethodCall(
              context, START_DRIVE_WITH_PERIOD_1
            )
            InsurancePeriod.Period2 -> PublicApiMetricGenerator.broadcastMethodCall(
              context, START_DRIVE_WITH_PERIOD_2
            )
            InsurancePeriod.Period3 -> PublicApiMetricGenerator.broadcastMethodCall(
              context, START_DRIVE_WITH_PERIOD_3
            )
            else -> {
            }
          }
          if (trackingId != null && "" != trackingId) {
            if (!SdkUtils.isValidKey(trackingId)) {
              val result = GallevoOperationResult.createError(
                GallevoErrorCode.INVALID_TRACKING_ID,
                "Not a valid tracking id. Please look at Gallevo.isValidInputParameter(String) for list of disallowed characters in tracking id."
              )
              SdkUtils.logResultIfFailed(result)
              return result
            }
            val sharedPreferences: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
            val truncTrackingId = trackingId.substring(0, min(trackingId.length, 64))
            // Example: a stored Period2 with tracking id "abc" and a new call for Period2 with
            // "abc" returns at once, while "abd" stops the current period and starts anew.
            if (sharedPreferences.getInsurancePeriod() === period && truncTrackingId.equals(sharedPreferences.getTrackingId())) {
              return GallevoOperationResult.createSuccess()
            }
            // The new period starts before the drive, so a failed period start returns without any
            // drive being started.
            val result = startInsurancePeriodInternal(context, period, trackingId)
            if (!result.isSuccess) {
              return result
            }
            val impl = getInstance(context)
            if (impl != null) {
              // The drive is tagged with trackingId as passed. Truncation is used only for the
              // duplicate comparison above.
              return impl.startDriveTagged(context, trackingId)
            }
            val notSetupResult = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call startInsurancePeriod before setup."
            )
            SdkUtils.logResultIfFailed(notSetupResult)
            return notSetupResult
          }
          val result = GallevoOperationResult.createError(
            GallevoErrorCode.INVALID_TRACKING_ID,
            "Tracking id of a drive cannot be null or empty."
          )
          SdkUtils.logResultIfFailed(result)
          return result
        }
      })
    }

    /**
     * Starts a drive with the given driveId.
     */
    @JvmStatic
    fun startDrive(
      appContext: Context,
      driveId: String?,
      callback: GallevoOperationCallback?
    ) {
      // A null drive id is replaced by a fixed placeholder string, so a manual drive always starts
      // with a non-null tag.
      runOperation(object : OperationTask(callback) {
        override fun execute(): GallevoOperationResult {
          var tempDriveId = driveId
          if (tempDriveId == null) {
            tempDriveId = "com.gallevo.sdk.internal"
          }
          GallevoLogger.debugTagged("GallevoImpl\$13", "doOnHandler", "Calling startDrive with %s", tempDriveId)
          val impl = getInstance(appContext)
          if (impl == null) {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call startDrive before setup."
            )
            SdkUtils.logResultIfFailed(result)
            return result
          }
          PublicApiMetricGenerator.broadcastMethodCall(appContext, START_DRIVE)
          return impl.startDriveTagged(appContext, tempDriveId)
        }
      })
    }

    /**
     * Only needs an instance. The stop itself and its result come from stopManualDriveImpl.
     */
    @JvmStatic
    fun stopDrive(context: Context, callback: GallevoOperationCallback?) {
      runOperation(object : OperationTask(callback) {
        override fun execute(): GallevoOperationResult {
          GallevoLogger.debugTagged("GallevoImpl\$14", "doOnHandler", "Calling stopManualDrive")
          val impl = getInstance(context)
          if (impl == null) {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot call stopManualDrive before setup."
            )
            SdkUtils.logResultIfFailed(result)
            return result
          }
          PublicApiMetricGenerator.broadcastMethodCall(context, STOP_MANUAL_DRIVE)
          return impl.stopManualDriveImpl(context)
        }
      })
    }

    /**
     * Always ends the current period first, through stopPeriodInternal. Only Period1 started
     * without a tag switches detection to AUTO_ON. Then the period is stored, a Start event is
     * saved, and the store is flushed.
     */
    @JvmStatic
    internal fun startInsurancePeriodInternal(
      context: Context,
      insurancePeriod: InsurancePeriod?, tripTag: String?
    ): GallevoOperationResult {
      val impl = getInstance(context)
      var result: GallevoOperationResult
      if (impl == null) {
        result = GallevoOperationResult.createError(
          GallevoErrorCode.SDK_NOT_SETUP,
          "Cannot call startInsurancePeriod before setup."
        )
        SdkUtils.logResultIfFailed(result)
      } else {
        result = stopPeriodInternal(context)
        if (result.isSuccess) {
          // Period1 without a tracking id turns auto detection on
          if (insurancePeriod === InsurancePeriod.Period1 && tripTag == null) {
            result = impl.setDetectionMode(context, GallevoDriveDetectionMode.AUTO_ON)
            if (!result.isSuccess) {
              return result
            }
          }
          impl.database.setInsurancePeriod(insurancePeriod)
          GallevoLogger.debugTagged(
            LOG_TAG, "startInsurancePeriod",
            "Starting insurance period with id : " + insurancePeriod!!.name
          )
          // The event is saved and then flushed with true, so the period start is written out
          // before success is returned.
          impl.dataStore!!.save(
            InsurancePeriodEvent(
              insurancePeriod,
              Clock.currentTimeMillis(),
              InsurancePeriodAction.Start
            )
          )
          impl.dataStore!!.flush(true)
          result = GallevoOperationResult.createSuccess()
        }
      }
      return result
    }

    @JvmStatic
    fun triggerMockAccident(
      context: Context,
      config: GallevoMockAccidentConfiguration,
      callback: GallevoOperationCallback?
    ) {
      // Only needs an instance, and the configuration is logged through toString before the call.
      runOperation(object : OperationTask(callback) {
        override fun execute(): GallevoOperationResult {
          GallevoLogger.debugTagged(
            "GallevoImpl\$19", "doOnHandler", "Triggering mock accident with %s",
            config.toString()
          )
          val impl = getInstance(context)
          if (impl == null) {
            val result = GallevoOperationResult.createError(
              GallevoErrorCode.SDK_NOT_SETUP,
              "Cannot trigger mock accident before setup."
            )
            SdkUtils.logResultIfFailed(result)
            return result
          }
          PublicApiMetricGenerator.broadcastMethodCall(context, "triggerMockAccident")
          return impl.triggerMockAccidentImpl(context, config)
        }
      })
    }

    /**
     * Returns the current state of Gallevo via callback to the App thread.
     */
    @JvmStatic
    fun getGallevoStateAsync(context: Context, callback: GallevoStateCallback) {
      // The state is computed on the SDK handler and handed to the callback on the main handler,
      // and may be null. The metric is posted separately, so its order relative to the state
      // callback is not fixed.
      val handler = SdkUtils.createMainHandler()
      ZdHandlers.post {
        val state: GallevoState? = getState(context)
        handler.post { callback.onComplete(state) }
      }
      ZdHandlers.postWithContext(context) {
        PublicApiMetricGenerator.broadcastMethodCall(context, "getGallevoState")
      }
    }

    /**
     * Runs synchronously on the caller's thread. Checks run in order: setup, permissions, vehicle
     * validity, conflicts and the limit. A stored vehicle with the same vehicle id or the same
     * bluetooth address gives ASSOCIATED_VEHICLE_CONFLICT.
     */
    @JvmStatic
    fun associateVehicle(context: Context, vehicleInfo: GallevoVehicleInfo): GallevoVehicleTaggingOperationResult {
      val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
      if (!isSdkSetup(context)) {
        return GallevoVehicleTaggingOperationResult.SDK_NOT_SETUP
      }
      ZdHandlers.postWithContext(context) {
        PublicApiMetricGenerator.broadcastMethodCall(context, "associateVehicle")
      }
      if (!(AndroidApiHelper.isBackgroundAccessAllowed(context) && AndroidApiHelper.isActivityAccessAllowed(context))) {
        GallevoLogger.debugTagged(
          LOG_TAG, "associateVehicle",
          "Trying to associate a vehicle when bluetooth permission is revoked"
        )
        return GallevoVehicleTaggingOperationResult.BLUETOOTH_PERMISSION_REVOKED
      }
      if (!VehicleInfoChecker.isValidVehicle(vehicleInfo)) {
        return GallevoVehicleTaggingOperationResult.INVALID_GALLEVO_VEHICLE_INFO
      }
      val vehicles: MutableList<GallevoVehicleInfo> = prefs.getVehicleInfoList().toMutableList()
      if (!vehicles.isEmpty()) {
        for (associatedVehicle in vehicles) {
          if (associatedVehicle.vehicleId.equals(vehicleInfo.vehicleId)
            || associatedVehicle.bluetoothAddress.equals(vehicleInfo.bluetoothAddress)
          ) {
            GallevoLogger.debugTagged(
              LOG_TAG, "associateVehicle",
              "Vehicle info %s conflicts with associated vehicle %s", vehicleInfo.toString(),
              associatedVehicle.toString()
            )
            return GallevoVehicleTaggingOperationResult.ASSOCIATED_VEHICLE_CONFLICT
          }
        }
      }
      val sVehIds: List<String> = VehicleTaggingUtil.getVehicleIds(context)
      // The limit is reached when VehicleTaggingUtil already lists 10 ids and the new id is not
      // among them. Example: ten listed ids and an eleventh new id give
      // ASSOCIATED_VEHICLES_LIMIT_EXCEEDED.
      if (!sVehIds.contains(vehicleInfo.vehicleId) && sVehIds.size == 10) {
        GallevoLogger.debugTagged(LOG_TAG, "associateVehicle", "Maximum number of associated vehicles reached")
        return GallevoVehicleTaggingOperationResult.ASSOCIATED_VEHICLES_LIMIT_EXCEEDED
      }
      // Preferences are updated before the instance, so getAssociatedVehicles sees the new vehicle
      // at once, while the instance and trip log learn of it later on the SDK handler.
      vehicles.add(vehicleInfo)
      prefs.setVehicleInfoList(vehicles)
      GallevoLogger.debugTagged(
        LOG_TAG, "associateVehicle", "Associated new vehicle: %s",
        vehicleInfo.toString()
      )
      ZdHandlers.postWithContext(context) {
        val impl = getInstance(context)
        if (impl != null) {
          impl.setAssociatedVehicles(vehicles)
          val vehicleManager = impl.vehicleManager
          if (vehicleManager != null) {
            vehicleManager.tripLog.associateVehicle(vehicleInfo)
          }
        }
      }
      return GallevoVehicleTaggingOperationResult.SUCCESS
    }

    /**
     * Validates the id, finds the first stored vehicle with that id, and removes it. An empty list
     * or no match gives VEHICLE_NOT_ASSOCIATED. Preferences change synchronously and the instance
     * later on the handler.
     */
    @JvmStatic
    fun dissociateVehicle(context: Context, vehicleId: String): GallevoVehicleTaggingOperationResult {
      val prefs: GallevoSharedPreferences = GallevoSharedPreferences.getInstance(context)
      if (!isSdkSetup(context)) {
        return GallevoVehicleTaggingOperationResult.SDK_NOT_SETUP
      }
      ZdHandlers.postWithContext(context) {
        PublicApiMetricGenerator.broadcastMethodCall(context, "dissociateVehicle")
      }
      if (!VehicleTaggingUtil.isValidVehicleId(vehicleId)) {
        return GallevoVehicleTaggingOperationResult.INVALID_VEHICLE_ID
      }
      val vehicles: MutableList<GallevoVehicleInfo> = prefs.getVehicleInfoList().toMutableList()
      if (vehicles.isEmpty()) {
        return GallevoVehicleTaggingOperationResult.VEHICLE_NOT_ASSOCIATED
      }
      var vehicleToDissociate: GallevoVehicleInfo? = null
      for (vehicle in vehicles) {
        if (vehicleId.equals(vehicle.vehicleId)) {
          vehicleToDissociate = vehicle
          break
        }
      }
      if (vehicleToDissociate == null) {
        return GallevoVehicleTaggingOperationResult.VEHICLE_NOT_ASSOCIATED
      }
      vehicles.remove(vehicleToDissociate)
      prefs.setVehicleInfoList(vehicles)
      GallevoLogger.debugTagged(LOG_TAG, "dissociateVehicle", "Dissociated vehicle: %s", vehicleToDissociate.toString())
      ZdHandlers.postWithContext(context) {
        val impl = getInstance(context)
        if (impl != null) {
          impl.setAssociatedVehicles(vehicles)
          val vehicleManager = impl.vehicleManager
          if (vehicleManager != null) {
            vehicleManager.tripLog.dissociateVehicle(vehicleId)
          }
        }
      }
      return GallevoVehicleTaggingOperationResult.SUCCESS
    }

    /**
     * The main handler is created on the caller's side before posting, so the result always comes
     * back on it. If posting back fails, it is only logged and the callback is never called.
     */
    private fun runOperation(task: OperationTask) {
      // Capture the callback handler.
      val handler = SdkUtils.createMainHandler()
      ZdHandlers.post {
        // On the event handler:
        val resultFromOperation: GallevoOperationResult = task.execute()

        // Callback on the app handler:
        if (!handler.post {
            task.deliverResult(result = resultFromOperation)
          }
        ) {
          GallevoLogger.debugTagged(
            "GallevoImpl\$27", "run", "Failed to post result to app handler %s",
            handler.looper.thread.name
          )
        }
      }
    }

    /**
     * Argument errors are posted to the main handler in order: null configuration, null container,
     * then mock mode. Otherwise FileUploader takes over the upload with the application context.
     */
    @JvmStatic
    fun uploadDebugData(
      context: Context, configuration: GallevoConfiguration?,
      container: GallevoNotificationContainer?, callback: GallevoOperationCallback?
    ) {
      if (configuration == null) {
        SdkUtils.createMainHandler().post {
          callback!!.onCompletion(
            GallevoOperationResult.createError(
              GallevoErrorCode.GALLEVO_CONFIGURATION_ERROR,
              "Cannot perform this operation as GallevoConfiguration is null"
            )
          )
        }
        return
      }
      if (container == null) {
        SdkUtils.createMainHandler().post {
          callback!!.onCompletion(
            GallevoOperationResult.createError(
              GallevoErrorCode.GALLEVO_DEBUG_UPLOAD_ERROR,
              "Cannot upload GallevoData on device as GallevoNotificationContainer is null."
            )
          )
        }
        return
      }
      if (ManifestFlags.isMockDriveEnabled(context)) {
        SdkUtils.createMainHandler().post {
          callback!!.onCompletion(
            GallevoOperationResult.createError(
              GallevoErrorCode.UNSUPPORTED_OPERATION,
              "Operation not supported by GallevoSDK-testing library"
            )
          )
        }
        return
      }
      FileUploader(context.applicationContext, configuration, container, callback).startUpload()
    }

    @JvmStatic
    fun getNearbyBeacons(
      appContext: Context, beaconUUID: UUID, major: Int?,
      minor: Int?, callback: GallevoBeaconScanCallback?
    ) {
      // Absent major or minor values are passed to the scanner as -1.
      val mine = major ?: -1
      val orm = minor ?: -1
      // The app callback is wrapped before the scan starts. The scan itself begins later, on the
      // SDK handler.
      val scanCallback = BeaconScanCallbackHandler(callback)
      ZdHandlers.post {
        PublicApiMetricGenerator.broadcastMethodCall(appContext, "getNearbyBeacons")
        NearbyBeaconsScanner.startBeaconScan(appContext, beaconUUID, mine, orm, scanCallback)
      }
    }

    /**
     * The pause result is computed synchronously on the caller's thread with the User reporting
     * mode, and the metric is counted later on the handler.
     */
    @JvmStatic
    fun pauseAutoTracking(context: Context, pauseDurationMillis: Long?): GallevoPauseAutoTrackingResult? {
      ZdHandlers.post { PublicApiMetricGenerator.broadcastMethodCall(context, "pauseAutoTracking") }
      return AutoTrackingController.pauseAutoTracking(context, pauseDurationMillis!!, ReportingMode.User)
    }

    /**
     * Fetches business hours from the gallevo backend.
     */
    @JvmStatic
    fun refreshBusinessHours(
      context: Context,
      callback: GallevoRefreshBusinessHoursCallback
    ) {
      // Every outcome reaches the callback through MainThreadCallback. The checks are business
      // hours enabled, then a network connection, then the fetch itself, and a null fetch result
      // is reported as REQUEST_TIMEOUT with a null schedule.
      val handler = MainThreadCallback(callback)
      ZdHandlers.post {
        PublicApiMetricGenerator.broadcastMethodCall(context, "refreshBusinessHours")
        if (!BusinessHoursParser.isShiftEnabled(context)) {
          GallevoLogger.debugTagged(
            "BusinessHoursManager", "refreshBusinessHours",
            "Business Hours not enabled in config"
          )
          handler.onCompletion(null, GallevoBusinessHoursOperationResult.BUSINESS_HOURS_NOT_ENABLED)
        } else if (!NetworkUtil.isNetworkConnected(context)) {
          GallevoLogger.debugTagged("BusinessHoursManager", "refreshBusinessHours", "No active network is available")
          handler.onCompletion(null, GallevoBusinessHoursOperationResult.NO_NETWORK)
        } else {
          val businessHoursSchedule: GallevoShiftDetail? = BusinessHoursFetcher.fetchBusinessHours(context, false)
          val status: GallevoBusinessHoursOperationResult
          if (businessHoursSchedule == null) {
            GallevoLogger.debugTagged(
              "BusinessHoursManager", "refreshBusinessHours",
              "The refresh business hours API request was timed out"
            )
            status = GallevoBusinessHoursOperationResult.REQUEST_TIMEOUT
          } else {
            status = GallevoBusinessHoursOperationResult.SUCCESS
          }
          handler.onCompletion(businessHoursSchedule, status)
        }
      }
    }
  }
}
