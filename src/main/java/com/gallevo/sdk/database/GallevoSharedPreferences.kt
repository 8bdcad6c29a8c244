/*
 * Keeps the SDK's settings and runtime state as strings in one private SharedPreferences file,
 * behind a single process-wide instance reached through getInstance. Most getters read their key
 * once through readValue, parse it, and cache the result in a field that is null, or holds a 0 or
 * -1 sentinel, until loaded. Most setters update that cache and write the key through storeValue.
 * getInstance must run before any other call, because it assigns the SharedPreferences that
 * readValue and storeValue dereference. On its first run it also moves a fixed set of keys out of
 * the default preferences and converts a JSON sdk config into the binary form. resetPreferences
 * and clearBeaconInfo wipe the file and drop the caches through clearCachedValues, and can keep
 * the two log counters.
 */
package com.gallevo.sdk.database

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import androidx.preference.PreferenceManager
import com.microsoft.thrifty.protocol.BinaryProtocol
import com.microsoft.thrifty.transport.BufferTransport
import com.gallevo.sdk.GallevoBroadcastReceiver
import com.gallevo.sdk.GallevoConfiguration
import com.gallevo.sdk.GallevoDriveDetectionMode
import com.gallevo.sdk.GallevoIssueType
import com.gallevo.sdk.GallevoNotificationProvider
import com.gallevo.sdk.GallevoSettingError
import com.gallevo.sdk.GallevoSettingWarning
import com.gallevo.sdk.GallevoVehicleInfo
import com.gallevo.sdk.data.RecognizedActivity
import com.gallevo.sdk.internal.BusinessHoursParser
import com.gallevo.sdk.internal.Clock
import com.gallevo.sdk.internal.DailyBusinessHoursSchedule
import com.gallevo.sdk.internal.InsurancePeriod
import com.gallevo.sdk.internal.SdkLogLevel
import com.gallevo.sdk.internal.ManifestFlags
import com.gallevo.sdk.internal.ReportingMode
import com.gallevo.sdk.internal.SdkConfig
import com.gallevo.sdk.internal.SdkConfigUtil
import com.gallevo.sdk.internal.SdkInitStatus
import com.gallevo.sdk.internal.TripInfo
import com.gallevo.sdk.internal.VehicleType
import com.gallevo.sdk.internal.GallevoAuthenticateResponse
import com.gallevo.sdk.internal.GallevoLogger
import com.gallevo.sdk.services.PreferentialJobScheduler
import java.io.IOException
import java.util.EnumSet
import java.util.Locale
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GallevoSharedPreferences private constructor() : BaseSdkPreferences() {

    /**
     * In-memory caches of stored keys. A null value means the key has not been read yet, or was
     * read as absent, so the matching getter tries the file again on its next call.
     */
    private var sessionId: String? = null
    private var debugTimestamp: Long? = null
    private var feedbackTimestamp: Long? = null
    private var internalDriverAttributes: String? = null
    private var driverId: String? = null
    private var insurancePeriod: InsurancePeriod? = null
    private var partialTripExists: Boolean? = null
    private var lastResetConnectionsTimestamp: Long? = null
    private var lastUploadJobTimestamp: Long? = null
    /**
     * Assigned only by getInstance. Until then every readValue and storeValue call throws through
     * its !! dereference.
     */
    private var sharedPreferences: SharedPreferences? = null
    private var appIntentService: Class<out GallevoBroadcastReceiver>? = null
    private var notificationProviderClass: Class<out GallevoNotificationProvider>? = null
    private var notificationProviderBroken: Boolean? = null
    private var connectedStereoVehicleId: String? = null
    private var trackingId: String? = null
    private var sdkInstallationInfo: String? = null
    private var sdkSetupInternally: Boolean? = null
    private var sdkSetupExternally: Boolean? = null
    private var powerSaverModeOn: Boolean? = null
    private var locationPermissionGranted: Boolean? = null
    private var settingsErrors: List<GallevoSettingError>? = null
    private var settingsWarnings: List<GallevoSettingWarning>? = null
    private var currentVehicleType: String? = null
    private var activeBluetoothDevices: String? = null
    private var generatedBluetoothDeviceIds: String? = null
    private var postTripAnalysisStatus: String? = null
    private var lastTripWithVehicleTag: String? = null
    private var lastTripWithoutVehicleTag: String? = null
    private var sdkConfig: SdkConfig? = null
    private var lastSavedDriverKey: String? = null
    private var binarySdkConfig: ByteArray? = null
    private var firstAuthenticationFailureTimestamp: Long? = null
    private var lastAuthenticationSuccessTimestamp: Long? = null
    private var lastSdkHealthTimestamp: Long? = null
    /**
     * The two log counters use 0 as their "not loaded" sentinel. A counter whose stored value is 0
     * is therefore read from the file again on every call.
     */
    private var lastUploadIdCounter: Int = 0
    private var lastGeneratedIdCounter: Int = 0
    /**
     * -1 is the "not loaded" sentinel, the same value as NO_TIMESTAMP. A stored metric time of -1
     * is therefore read again on every call.
     */
    private var lastSdkMetricTimestamp: Long = -1L
    private var appIntentServiceValid: Boolean? = null
    private var lastGeofenceAdditionTimestamp: Long? = null
    private var pausedAtTimestamp: Long? = null
    private var pausedTillTimestamp: Long? = null
    private var lastBusinessHoursPollTimestamp: Long? = null
    private var businessHoursSchedule: DailyBusinessHoursSchedule? = null
    private var pauseReason: String? = null
    /**
     * -1 means the version has not been read, or that no configuration is stored.
     * setGallevoConfiguration(null) caches and stores -1.
     */
    private var configVersion: Int = -1

    /**
     * toBoolean gives true only for "true", ignoring case. When the key is absent the cache stays
     * null and the result is false, so the file is checked again on the next call.
     */
    @Synchronized
    fun isPowerSaverModeOn(): Boolean {
        if (null == powerSaverModeOn) {
            val powerSaverModeStatus = readValue(PreferenceKey.LAST_POWER_SAVER_MODE_STATUS)
            if (null != powerSaverModeStatus) {
                powerSaverModeOn = powerSaverModeStatus.toBoolean()
            }
        }
        return powerSaverModeOn ?: false
    }

    /**
     * Not cached, so every call reads the file. toLong throws NumberFormatException if the stored
     * string is not a number. An absent key gives NO_TIMESTAMP (-1).
     */
    @Synchronized
    fun getLastLameDuckWatermarkTimestamp(): Long {
        val lastLameDuckWatermarkTimestamp = readValue(PreferenceKey.LAST_LAME_DUCK_WATERMARK_TIMESTAMP)
        lastLameDuckWatermarkTimestamp?.let {
            return lastLameDuckWatermarkTimestamp.toLong()
        }
        return NO_TIMESTAMP
    }

    /**
     * After the first successful read, or after a setter call, the cached value is returned
     * without touching the file again.
     */
    @Synchronized
    fun getLastResetConnectionsTimestamp(): Long {
        if (null == lastResetConnectionsTimestamp) {
            val stringTimestamp = readValue(PreferenceKey.LAST_RESET_CONNECTIONS_TIMESTAMP)
            stringTimestamp?.let {
                lastResetConnectionsTimestamp = stringTimestamp.toLong()
            }
        }
        return lastResetConnectionsTimestamp ?: NO_TIMESTAMP
    }

    @Synchronized
    fun getLastSdkHealthTimestamp(): Long {
        if (null == lastSdkHealthTimestamp) {
            val stringTimestamp = readValue(PreferenceKey.LAST_SDK_HEALTH_TIMESTAMP)
            stringTimestamp?.let {
                lastSdkHealthTimestamp = stringTimestamp.toLong()
            }
        }
        return lastSdkHealthTimestamp ?: NO_TIMESTAMP
    }

    /**
     * getLastSdkMetricTimestamp tests the sentinel -1 instead of null, because the field is a
     * non-null Long that starts at -1.
     */
    @Synchronized
    fun getLastSdkMetricTimestamp(): Long {
        if (NO_TIMESTAMP == lastSdkMetricTimestamp) {
            val lastSdkMetricTimestamp = readValue(PreferenceKey.LAST_SDK_METRIC_TIMESTAMP)
            lastSdkMetricTimestamp?.let {
                this.lastSdkMetricTimestamp = lastSdkMetricTimestamp.toLong()
            }
        }
        return lastSdkMetricTimestamp
    }

    /**
     * The JSON string is cached rather than the TripInfo, so each call builds a new TripInfo from
     * it through TripInfo.fromJsonString.
     */
    @Synchronized
    fun getLastTripWithVehicleTag(): TripInfo? {
        if (null == lastTripWithVehicleTag) {
            lastTripWithVehicleTag = readValue(PreferenceKey.LAST_TRIP_WITH_VEHICLE_TAG)
        }
        return lastTripWithVehicleTag?.let { TripInfo.fromJsonString(it) }
    }

    @Synchronized
    fun getLastTripWithoutVehicleTag(): TripInfo? {
        if (null == lastTripWithoutVehicleTag) {
            lastTripWithoutVehicleTag = readValue(PreferenceKey.LAST_TRIP_WITHOUT_VEHICLE_TAG)
        }
        return lastTripWithoutVehicleTag?.let { TripInfo.fromJsonString(it) }
    }

    @Synchronized
    fun getLastUploadJobTimestamp(): Long {
        if (null == lastUploadJobTimestamp) {
            val lastUploadJobTimestamp = readValue(PreferenceKey.LAST_UPLOAD_JOB_TIMESTAMP)
            lastUploadJobTimestamp?.let {
                this.lastUploadJobTimestamp = lastUploadJobTimestamp.toLong()
            }
        }
        return lastUploadJobTimestamp ?: NO_TIMESTAMP
    }

    /**
     * Returns null while no value is stored. It does not fall back to NO_TIMESTAMP the way most
     * timestamp getters here do.
     */
    @Synchronized
    fun getFeedbackTimestamp(): Long? {
        if (null == feedbackTimestamp) {
            val feedbackTimestampInPrefs = readValue(PreferenceKey.FEEDBACK_TIMESTAMP)
            feedbackTimestampInPrefs?.let {
                feedbackTimestamp = it.toLong()
            } ?: return null // if no value in prefs then don't update feedbackTimestamp
        }
        return feedbackTimestamp
    }

    /**
     * Example: a stored "42" is cached on the first call and returned from the field after that.
     * setLogGeneratedIdCounter keeps the field and the file in step.
     */
    @Synchronized
    fun getLogGeneratedIdCounter(): Int {
        if (0 == lastGeneratedIdCounter) {
            val lastGeneratedIdCounterFromPrefs = readValue(PreferenceKey.LOG_GENERATED_ID_COUNTER)
            lastGeneratedIdCounterFromPrefs?.let {
                lastGeneratedIdCounter = it.toInt()
            }
        }
        return lastGeneratedIdCounter
    }

    @Synchronized
    fun getLogUploadIdCounter(): Int {
        if (0 == lastUploadIdCounter) {
            val lastUploadIdCounterFromPrefs = readValue(PreferenceKey.LOG_UPLOAD_ID_COUNTER)
            lastUploadIdCounterFromPrefs?.let {
                lastUploadIdCounter = it.toInt()
            }
        }
        return lastUploadIdCounter
    }

    /**
     * Only the exact name "User" maps to ReportingMode.User. Any other stored string, including an
     * unknown one, gives BusinessHours. An absent key gives null.
     */
    @Synchronized
    fun getPauseReason(): ReportingMode? {
        if (null == pauseReason) {
            pauseReason = readValue(PreferenceKey.PAUSE_REASON)
        }
        return pauseReason?.let {
            if (it == ReportingMode.User.name) {
                ReportingMode.User
            } else {
                ReportingMode.BusinessHours
            }
        }
    }

    /**
     * Reads the file on every call. An empty or absent value leaves the field untouched, so the
     * last value set or read in this process is returned, else NO_TIMESTAMP.
     */
    @Synchronized
    fun getPausedAtTimestamp(): Long {
        val pausedAtTimestampInPrefs = readValue(PreferenceKey.PAUSED_AT_TIMESTAMP)
        if (!TextUtils.isEmpty(pausedAtTimestampInPrefs)) {
            pausedAtTimestamp = pausedAtTimestampInPrefs!!.toLong()
        }
        return pausedAtTimestamp ?: NO_TIMESTAMP
    }

    /**
     * Follows the same rules as getPausedAtTimestamp, using the pause-end key.
     */
    @Synchronized
    fun getPausedTillTimestamp(): Long {
        val pausedTillTimestampInPrefs = readValue(PreferenceKey.PAUSED_TILL_TIMESTAMP)
        if (!TextUtils.isEmpty(pausedTillTimestampInPrefs)) {
            pausedTillTimestamp = pausedTillTimestampInPrefs!!.toLong()
        }
        return pausedTillTimestamp ?: NO_TIMESTAMP
    }

    /**
     * Each call builds a new JSONObject from the cached string, so changes made to the result are
     * kept only once passed to setPostTripAnalysisStatus. A malformed stored string makes the
     * JSONObject constructor throw JSONException.
     */
    @Synchronized
    @Throws(JSONException::class)
    fun getPostTripAnalysisStatus(): JSONObject {
        if (null == postTripAnalysisStatus) {
            postTripAnalysisStatus = readValue(PreferenceKey.POST_TRIP_ANALYSIS_STATUS)
        }
        return postTripAnalysisStatus?.let { JSONObject(it) } ?: JSONObject()
    }

    /**
     * Not cached, so every call reads the key that setPublicKeyForEncryption writes.
     */
    @Synchronized
    fun getPublicKeyForEncryption(): String? {
        return readValue(PreferenceKey.PUBLIC_KEY_FOR_ENCRYPTION)
    }

    /**
     * The first load decodes the Base64 bytes from getBinarySdkConfig through
     * SdkConfigUtil.fromBinary, then applies the config's log level as a side effect. Later calls
     * return the cached object and do not touch the logger.
     */
    @Synchronized
    fun getSdkConfig(): SdkConfig? {
        if (null == sdkConfig) {
            val binarySdkConfig = getBinarySdkConfig()
            if (null == binarySdkConfig) {
                return null
            }
            sdkConfig = SdkConfigUtil.fromBinary(binarySdkConfig)
            applyLogLevel(sdkConfig)
        }
        return sdkConfig
    }

    @Synchronized
    fun getSdkInstallationInfo(): String? {
        if (null == sdkInstallationInfo) {
            sdkInstallationInfo = readValue(PreferenceKey.SDK_INSTALLATION_INFO)
        }
        return sdkInstallationInfo
    }

    @Synchronized
    fun getSessionId(): String? {
        if (null == sessionId) {
            sessionId = readValue(PreferenceKey.SESSION_ID)
        }
        return readValue(PreferenceKey.SESSION_ID)
    }

    @Synchronized
    fun getTrackingId(): String? {
        if (null == trackingId) {
            trackingId = readValue(PreferenceKey.TRACKING_ID)
        }
        return trackingId
    }

    /**
     * Not cached. The stored value is a JSON array of objects that each carry vehicleId and
     * bluetoothAddress. An element missing either field is skipped on its own. A non-object
     * element throws from getJSONObject into the outer catch, so only entries before it are kept.
     * Example: [{ok},{ok},5] returns two vehicles. An unparsable array returns an empty list.
     */
    @Synchronized
    fun getVehicleInfoList(): List<GallevoVehicleInfo> {
        val vehicleInfoList = mutableListOf<GallevoVehicleInfo>()
        val vehicleInfoListInPrefs = readValue(PreferenceKey.VEHICLE_INFO_LIST)
        vehicleInfoListInPrefs?.let {
            try {
                val vehicleInfoJsonList = JSONArray(vehicleInfoListInPrefs)
                for (i in 0 until vehicleInfoJsonList.length()) {
                    val vehicleInfoJson = vehicleInfoJsonList.getJSONObject(i)
                    val vehicleInfo = try {
                        GallevoVehicleInfo(
                            vehicleInfoJson.getString("vehicleId"),
                            vehicleInfoJson.getString("bluetoothAddress")
                        )
                    } catch (exception: JSONException) {
                        GallevoLogger.debug(
                            "VehicleTaggingUtil",
                            "vehicleInfoFromJson",
                            exception,
                            "Unable to get GallevoVehicleInfo from Json"
                        )
                        null
                    }
                    vehicleInfo?.let {
                        vehicleInfoList.add(vehicleInfo)
                    }
                }
            } catch (exception: JSONException) {
                GallevoLogger.debug(
                    "GallevoSharedPreferences",
                    "getVehicleInfoList",
                    exception,
                    "Unable to get list of vehicleInfo"
                )
            }
        }
        return vehicleInfoList
    }

    /**
     * The empty list is cached before parsing starts. Example: a stored "X,Y," splits into [X, Y,
     * ""], the trailing "" is dropped, and two warnings are built. enumValueOf throws
     * IllegalArgumentException for a name that GallevoIssueType does not define. A stored "" gives
     * an empty list.
     */
    @Synchronized
    fun getSettingsWarnings(): List<GallevoSettingWarning> {
        if (null == settingsWarnings) {
            val warnings = mutableListOf<GallevoSettingWarning>()
            settingsWarnings = warnings
            val settingsWarningsInPrefs = readValue(PreferenceKey.LAST_SETTINGS_WARNINGS)
            settingsWarningsInPrefs?.let {
                if (settingsWarningsInPrefs.isNotEmpty()) {
                    // trailing empty entries are dropped, as the stored value ends with a separator
                    for (warningType in settingsWarningsInPrefs.split(",").dropLastWhile { it.isEmpty() }) {
                        warnings.add(GallevoSettingWarning(enumValueOf<GallevoIssueType>(warningType)))
                    }
                }
            }
        }
        return settingsWarnings!!
    }

    /**
     * The class is loaded by the stored fully qualified name, through the class loader of
     * GallevoSharedPreferences. A ClassNotFoundException is swallowed, so the result stays null
     * and no log entry is made.
     */
    @Synchronized
    fun getNotificationProviderClass(): Class<out GallevoNotificationProvider>? {
        if (notificationProviderClass == null) {
            val classNameInPrefs = readValue(PreferenceKey.NOTIFICATION_PROVIDER_CLASS)
            classNameInPrefs?.let {
                try {
                    val baseClass = GallevoNotificationProvider::class.java
                    val loadedClass = GallevoSharedPreferences::class.java.classLoader?.loadClass(it)
                    // A stored class name that does not extend GallevoNotificationProvider leaves
                    // the cache null. The lookup then runs again on each call.
                    if (baseClass.isAssignableFrom(loadedClass)) {
                        @Suppress("UNCHECKED_CAST")
                        notificationProviderClass =
                            loadedClass as? Class<out GallevoNotificationProvider>
                    }
                } catch (ignore: ClassNotFoundException) {
                }
            }
        }
        return notificationProviderClass
    }

    /**
     * True when the stored class loads as a GallevoBroadcastReceiver, or when no class name is
     * stored. False only when a name is stored but does not resolve. The result is cached until
     * setAppIntentService or clearCachedValues resets it.
     */
    @Synchronized
    fun isAppIntentServiceValid(): Boolean {
        if (appIntentServiceValid == null) {
            appIntentServiceValid =
                getAppIntentService() != null || readValue(PreferenceKey.APP_INTENT_SERVICE) == null
        }
        return appIntentServiceValid!!
    }

    /**
     * Same lazy pattern as isPowerSaverModeOn. An absent key reads as false and is checked again
     * on the next call.
     */
    @Synchronized
    fun isLocationPermissionGranted(): Boolean {
        if (null == locationPermissionGranted) {
            val locationPermissionState = readValue(PreferenceKey.LOCATION_PERMISSION_STATE)
            if (null != locationPermissionState) {
                locationPermissionGranted = locationPermissionState.toBoolean()
            }
        }
        return locationPermissionGranted ?: false
    }

    /**
     * Comparing with == true turns a null cache, meaning no stored value, into false.
     */
    @Synchronized
    fun isSdkSetupExternally(): Boolean {
        if (null == sdkSetupExternally) {
            val sdkSetupExternallyStatus =
                readValue(PreferenceKey.IS_SDK_SETUP_EXTERNALLY)
            if (null != sdkSetupExternallyStatus) {
                sdkSetupExternally = sdkSetupExternallyStatus.toBoolean()
            }
        }
        return sdkSetupExternally == true
    }

    @Synchronized
    fun isSdkSetupInternally(): Boolean {
        if (null == sdkSetupInternally) {
            val sdkSetupInternallyStatus =
                readValue(PreferenceKey.IS_SDK_SETUP_INTERNALLY)
            if (null != sdkSetupInternallyStatus) {
                sdkSetupInternally = sdkSetupInternallyStatus.toBoolean()
            }
        }
        return sdkSetupInternally == true
    }

    @Synchronized
    fun isPartialTripExists(): Boolean {
        if (null == partialTripExists) {
            val partialTripStatusString = readValue(PreferenceKey.PARTIAL_TRIP_EXISTS)
            if (null != partialTripStatusString) {
                partialTripExists = partialTripStatusString.toBoolean()
            }
        }
        return partialTripExists ?: false
    }

    /**
     * Updates the cache and the stored version together, so getGallevoConfiguration does not need
     * to read the version key again.
     */
    @Synchronized
    internal fun setConfigVersion(configVersion: Int) {
        this.configVersion = configVersion
        storeValue(PreferenceKey.GALLEVO_CONFIG_VERSION, configVersion.toString())
    }

    /**
     * Snapshots nine keys, wipes the file with the log counters kept (skipLogCounters = false),
     * then writes the snapshot back. A key that was absent is written back as null, which
     * SharedPreferences treats as a removal, so it stays absent. Only the reset runs under the
     * instance lock; the reads and the restores do not. Restored keys reach only the file. Their
     * caches stay cleared, so the getters reload them.
     */
    fun clearBeaconInfo() {
        val beaconUuid = readValue(PreferenceKey.BEACON_UUID)
        val beaconInfoList = readValue(PreferenceKey.BEACON_INFO_LIST)
        val vehicleInfoList = readValue(PreferenceKey.VEHICLE_INFO_LIST)
        val internalDriverAttributes = readValue(PreferenceKey.INTERNAL_DRIVER_ATTRIBUTES)
        val sessionId = readValue(PreferenceKey.SESSION_ID)
        val insurancePeriod = readValue(PreferenceKey.INSURANCE_PERIOD)
        val currentVehicleType = readValue(PreferenceKey.CURRENT_VEHICLE_TYPE)
        val debugTimestamp = readValue(PreferenceKey.DEBUG_TIMESTAMP)
        val feedbackTimestamp = readValue(PreferenceKey.FEEDBACK_TIMESTAMP)
        synchronized(this) {
            resetPreferences(skipLogCounters = false)
        }
        storeValue(PreferenceKey.BEACON_UUID, beaconUuid)
        storeValue(PreferenceKey.BEACON_INFO_LIST, beaconInfoList)
        storeValue(PreferenceKey.VEHICLE_INFO_LIST, vehicleInfoList)
        storeValue(PreferenceKey.INTERNAL_DRIVER_ATTRIBUTES, internalDriverAttributes)
        storeValue(PreferenceKey.SESSION_ID, sessionId)
        storeValue(PreferenceKey.INSURANCE_PERIOD, insurancePeriod)
        storeValue(PreferenceKey.CURRENT_VEHICLE_TYPE, currentVehicleType)
        storeValue(PreferenceKey.DEBUG_TIMESTAMP, debugTimestamp)
        storeValue(PreferenceKey.FEEDBACK_TIMESTAMP, feedbackTimestamp)
    }

    /**
     * A null timestamp removes the stored key rather than writing "null".
     */
    @Synchronized
    fun setFeedbackTimestamp(feedbackTimestamp: Long?) {
        if (feedbackTimestamp == null) {
            storeValue(PreferenceKey.FEEDBACK_TIMESTAMP, null)
        } else {
            storeValue(PreferenceKey.FEEDBACK_TIMESTAMP, feedbackTimestamp.toString())
        }
        this.feedbackTimestamp = feedbackTimestamp
    }

    /**
     * Requires a stored sdk config: when none exists, getSdkConfig returns null and the !! throws
     * NullPointerException. The result is the applicationId that SdkConfigUtil.parseSdkKey takes
     * from the config's sdkKey, or null when parsing gives null.
     */
    @Synchronized
    fun getSdkConfigKey(): String? {
        return SdkConfigUtil.parseSdkKey(getSdkConfig()!!.sdkKey)?.applicationId
    }

    /**
     * Decodes with Base64.DEFAULT, the same flag setBinarySdkConfig uses to encode. Base64.decode
     * throws IllegalArgumentException on malformed input. An absent key returns null and leaves
     * the cache null.
     */
    @Synchronized
    fun getBinarySdkConfig(): ByteArray? {
        if (null == binarySdkConfig) {
            // lazy load sdk config
            val sdkConfigString = readValue(PreferenceKey.GALLEVO_BINARY_SDK_CONFIG) ?: return null
            binarySdkConfig = Base64.decode(sdkConfigString, Base64.DEFAULT)
        }
        return binarySdkConfig
    }

    @Synchronized
    fun setLastSdkMetricTimestamp(lastSdkMetricTimestamp: Long) {
        this.lastSdkMetricTimestamp = lastSdkMetricTimestamp
        storeValue(PreferenceKey.LAST_SDK_METRIC_TIMESTAMP, lastSdkMetricTimestamp.toString())
    }

    @Synchronized
    fun setSessionId(sessionId: String?) {
        this.sessionId = sessionId
        storeValue(PreferenceKey.SESSION_ID, sessionId)
    }

    /**
     * Example: a stored version "3" is cached, then the configuration JSON is parsed. A stored "2"
     * is cached and every later call returns null without reading the file. With no version
     * stored, null is returned, the cache stays -1, and the next call reads again. A configuration
     * JSON that fails to parse also gives null. toInt throws NumberFormatException on a
     * non-numeric version.
     */
    @Synchronized
    fun getGallevoConfiguration(): GallevoConfiguration? {
        if (-1 == configVersion) {
            // We haven't loaded the existing version yet.
            val existingConfigVersion = readValue(PreferenceKey.GALLEVO_CONFIG_VERSION) ?: return null
            configVersion = existingConfigVersion.toInt()
        }
        if (-1 != configVersion) {
            // Only a configuration stored with the current version is loaded.
            when (3) { // Targeted version
                configVersion -> {
                    val serializedConfig = readValue(PreferenceKey.GALLEVO_CONFIGURATION) ?: return null
                    return try {
                        GallevoConfiguration(JSONObject(serializedConfig))
                    } catch (ignored: JSONException) {
                        null
                    }
                }
            }
        }
        return null
    }

    @Synchronized
    fun getConnectedBluetoothStereoVehicleId(): String? {
        if (null == connectedStereoVehicleId) {
            connectedStereoVehicleId = readValue(PreferenceKey.CONNECTED_BLUETOOTH_STEREO_VEHICLE_ID)
        }

        return connectedStereoVehicleId
    }

    /**
     * VehicleType.valueOf throws IllegalArgumentException when the stored name matches no
     * constant. setCurrentVehicleType stores the exact enum name so the two agree.
     */
    @Synchronized
    fun getCurrentVehicleType(): VehicleType? {
        if (null == currentVehicleType) {
            currentVehicleType = readValue(PreferenceKey.CURRENT_VEHICLE_TYPE)
        }

        return currentVehicleType?.let { VehicleType.valueOf(it) }
    }

    /**
     * An absent key returns null straight away and leaves the cache null. toLong throws
     * NumberFormatException on a malformed string.
     */
    @Synchronized
    fun getDebugTimestamp(): Long? {
        if (null == debugTimestamp) {
            debugTimestamp = readValue(PreferenceKey.DEBUG_TIMESTAMP)?.toLong() ?: return null
        }
        return debugTimestamp
    }

    @Synchronized
    fun getDriverId(): String? {
        if (null == driverId) {
            driverId = readValue(PreferenceKey.DRIVER_ID)
        }
        return driverId
    }

    @Synchronized
    fun getLastSavedDriverKey(): String? {
        if (null == lastSavedDriverKey) {
            lastSavedDriverKey = readValue(PreferenceKey.LAST_SAVED_DRIVER_KEY)
        }
        return lastSavedDriverKey
    }

    /**
     * Takes the mode from the stored configuration, returning null when there is none. Any mode
     * other than INSURANCE is returned as it is. INSURANCE becomes AUTO_ON only when the insurance
     * period is Period1; any other period, or none, gives AUTO_OFF.
     */
    @Synchronized
    fun getDriveDetectionMode(): GallevoDriveDetectionMode? {
        val drivingStatePrefValue =
            getGallevoConfiguration()?.gallevoDriveDetectionMode ?: return null
        if (drivingStatePrefValue != GallevoDriveDetectionMode.INSURANCE) {
            return drivingStatePrefValue
        }

        // for insurance, decide based on current insurance period
        return if (getInsurancePeriod() == InsurancePeriod.Period1) {
            GallevoDriveDetectionMode.AUTO_ON
        } else {
            GallevoDriveDetectionMode.AUTO_OFF
        }
    }

    /**
     * Parses the stored string the same way getSettingsWarnings does, into GallevoSettingError
     * objects. Example: "X," gives a single error.
     */
    @Synchronized
    fun getSettingsErrors(): List<GallevoSettingError> {
        if (null == settingsErrors) {
            val errors = mutableListOf<GallevoSettingError>()
            settingsErrors = errors
            val settingsErrorsInPrefs = readValue(PreferenceKey.LAST_SETTINGS_ERRORS)
            settingsErrorsInPrefs?.let {
                if (settingsErrorsInPrefs.isNotEmpty()) {
                    // trailing empty entries are dropped, as the stored value ends with a separator
                    for (errorType in settingsErrorsInPrefs.split(",").dropLastWhile { it.isEmpty() }) {
                        errors.add(GallevoSettingError(enumValueOf<GallevoIssueType>(errorType)))
                    }
                }
            }
        }
        return settingsErrors!!
    }

    /**
     * An absent key returns NO_TIMESTAMP. saveAuthenticateResponse stores -1 after a success,
     * which reads back as the same NO_TIMESTAMP value.
     */
    @Synchronized
    fun getFirstAuthenticationFailureTimestamp(): Long {
        if (null == firstAuthenticationFailureTimestamp) {
            val stringTimestamp =
                readValue(PreferenceKey.FIRST_AUTHENTICATION_FAILURE_TIMESTAMP)
            stringTimestamp?.let {
                firstAuthenticationFailureTimestamp = stringTimestamp.toLong()
            }
        }
        return firstAuthenticationFailureTimestamp ?: NO_TIMESTAMP
    }

    /**
     * Each call returns a new JSONObject, or an empty one when nothing is stored.
     * clearGeneratedBluetoothDeviceIds reads this map and writes back a filtered copy.
     */
    @Synchronized
    @Throws(JSONException::class)
    fun getGeneratedBluetoothDeviceIds(): JSONObject {
        if (null == generatedBluetoothDeviceIds) {
            generatedBluetoothDeviceIds = readValue(PreferenceKey.GENERATED_BLUETOOTH_DEVICE_IDS)
        }
        return generatedBluetoothDeviceIds?.let { JSONObject(it) } ?: JSONObject()
    }

    /**
     * InsurancePeriod.valueOf throws IllegalArgumentException on an unknown name. An absent key
     * returns null and is read again on the next call.
     */
    @Synchronized
    fun getInsurancePeriod(): InsurancePeriod? {
        if (null == insurancePeriod) {
            readValue(PreferenceKey.INSURANCE_PERIOD)?.let {
                insurancePeriod = InsurancePeriod.valueOf(it)
            }
        }
        return insurancePeriod
    }

    /**
     * Falls back to the string "{}" when nothing is stored. The fallback is not cached, so the
     * file is read again on the next call.
     */
    @Synchronized
    fun getInternalDriverAttributes(): String {
        if (null == internalDriverAttributes) {
            internalDriverAttributes =
                readValue(PreferenceKey.INTERNAL_DRIVER_ATTRIBUTES)
        }
        return internalDriverAttributes ?: "{}"
    }

    /**
     * Not cached. Returns a new RecognizedActivity only when all three keys written by
     * setLastActivity are present, and null otherwise. The timestamp strings are parsed with
     * toLong.
     */
    @Synchronized
    fun getLastActivity(): RecognizedActivity? {
        val lastActivity = readValue(PreferenceKey.LAST_ACTIVITY)
        val lastActivityTimestamp =
            readValue(PreferenceKey.LAST_ACTIVITY_TIMESTAMP)
        val lastActivityGeneratedAtTimestamp =
            readValue(PreferenceKey.LAST_ACTIVITY_GENERATED_AT_TIMESTAMP)

        if (lastActivity != null && lastActivityTimestamp != null && lastActivityGeneratedAtTimestamp != null) {
            val recognizedActivity = RecognizedActivity()
            recognizedActivity.activity = lastActivity
            recognizedActivity.generatedAtTimestamp =
                lastActivityGeneratedAtTimestamp.toLong()
            recognizedActivity.timestamp = lastActivityTimestamp.toLong()

            return recognizedActivity
        }

        return null
    }

    @Synchronized
    fun getLastAuthenticationSuccessTimestamp(): Long {
        if (null == lastAuthenticationSuccessTimestamp) {
            val stringTimestamp =
                readValue(PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP)
            stringTimestamp?.let {
                lastAuthenticationSuccessTimestamp = stringTimestamp.toLong()
            }
        }
        return lastAuthenticationSuccessTimestamp ?: NO_TIMESTAMP
    }

    /**
     * Same rules as getPausedAtTimestamp: read on every call, with the last known value kept when
     * the key is empty.
     */
    @Synchronized
    fun getLastBusinessHoursPollTimestamp(): Long {
        val lastBusinessHoursPollTimestampInPrefs =
            readValue(PreferenceKey.LAST_BUSINESS_HOURS_POLL_TIMESTAMP)
        if (!TextUtils.isEmpty(lastBusinessHoursPollTimestampInPrefs)) {
            lastBusinessHoursPollTimestamp = lastBusinessHoursPollTimestampInPrefs!!.toLong()
        }
        return lastBusinessHoursPollTimestamp ?: NO_TIMESTAMP
    }

    /**
     * Reads the key written by setLastCleanupJobTimestamp on every call, without caching.
     */
    @Synchronized
    fun getLastCleanupJobTimestamp(): Long {
        val lastCleanupJobTimestamp = readValue(PreferenceKey.LAST_CLEANUP_JOB_TIMESTAMP)
        lastCleanupJobTimestamp?.let {
            return lastCleanupJobTimestamp.toLong()
        }
        return NO_TIMESTAMP
    }

    /**
     * Runs without the instance lock, unlike most getters here.
     */
    fun getLastGeofenceAdditionTimestamp(): Long {
        if (null == lastGeofenceAdditionTimestamp) {
            val stringTimestamp =
                readValue(PreferenceKey.LAST_GEOFENCE_ADDITION_TIMESTAMP)
            stringTimestamp?.let {
                lastGeofenceAdditionTimestamp = stringTimestamp.toLong()
            }
        }
        return lastGeofenceAdditionTimestamp ?: NO_TIMESTAMP
    }

    /**
     * Same as getLastActivity, using the separate key set written by setLastHmsActivity.
     */
    @Synchronized
    fun getLastHmsActivity(): RecognizedActivity? {
        val lastActivity = readValue(PreferenceKey.LAST_HMS_ACTIVITY)
        val lastActivityTimestamp =
            readValue(PreferenceKey.LAST_HMS_ACTIVITY_TIMESTAMP)
        val lastActivityGeneratedAtTimestamp =
            readValue(PreferenceKey.LAST_HMS_ACTIVITY_GENERATED_AT_TIMESTAMP)

        if (lastActivity != null && lastActivityTimestamp != null && lastActivityGeneratedAtTimestamp != null) {
            val recognizedActivity = RecognizedActivity()
            recognizedActivity.activity = lastActivity
            recognizedActivity.generatedAtTimestamp =
                lastActivityGeneratedAtTimestamp.toLong()
            recognizedActivity.timestamp = lastActivityTimestamp.toLong()

            return recognizedActivity
        }

        return null
    }

    /**
     * Write-only here: no method in this class reads this key back.
     */
    @Synchronized
    fun setLastKillSwitchPollerTimestamp(killSwitchPollerTimestamp: Long) {
        storeValue(
            PreferenceKey.LAST_KILL_SWITCH_POLLER_TIMESTAMP,
            java.lang.Long.toString(killSwitchPollerTimestamp)
        )
    }

    /**
     * The schedule is parsed once by BusinessHoursParser and cached. setBusinessHoursSchedule
     * replaces both the cache and the stored JSON.
     */
    @Synchronized
    fun getBusinessHoursSchedule(): DailyBusinessHoursSchedule? {
        if (businessHoursSchedule == null) {
            readValue(PreferenceKey.DAILY_BUSINESS_HOURS_SCHEDULE)?.let {
                businessHoursSchedule = BusinessHoursParser.parseDailySchedule(it)
            }
        }
        return businessHoursSchedule
    }

    @Synchronized
    fun setLastUploadJobTimestamp(lastUploadJobTimestamp: Long) {
        this.lastUploadJobTimestamp = lastUploadJobTimestamp
        storeValue(PreferenceKey.LAST_UPLOAD_JOB_TIMESTAMP, lastUploadJobTimestamp.toString())
    }

    fun setLastGeofenceAdditionTimestamp(lastGeofenceAdditionTimestamp: Long?) {
        this.lastGeofenceAdditionTimestamp = lastGeofenceAdditionTimestamp
        // A null argument removes the stored value.
        storeValue(
            PreferenceKey.LAST_GEOFENCE_ADDITION_TIMESTAMP,
            lastGeofenceAdditionTimestamp?.toString()
        )
    }

    @Synchronized
    fun setLastResetConnectionsTimestamp(lastResetConnectionsTimestamp: Long) {
        this.lastResetConnectionsTimestamp = lastResetConnectionsTimestamp
        storeValue(
            PreferenceKey.LAST_RESET_CONNECTIONS_TIMESTAMP,
            lastResetConnectionsTimestamp.toString()
        )
    }

    /**
     * Returns the raw stored JSON on each read. The parsed form comes from
     * getBusinessHoursSchedule.
     */
    @Synchronized
    fun getBusinessHoursScheduleJson(): String? {
        return readValue(PreferenceKey.DAILY_BUSINESS_HOURS_SCHEDULE)
    }

    @Synchronized
    fun setPartialTripExists(status: Boolean) {
        partialTripExists = status
        storeValue(PreferenceKey.PARTIAL_TRIP_EXISTS, partialTripExists.toString())
    }

    /**
     * Same loading as getNotificationProviderClass, except that a missing class is logged as an
     * error. A name that loads but does not extend GallevoBroadcastReceiver leaves the cache null,
     * so loading is tried again on each call.
     */
    @Synchronized
    fun getAppIntentService(): Class<out GallevoBroadcastReceiver>? {
        if (null == appIntentService) {
            readValue(PreferenceKey.APP_INTENT_SERVICE)?.let {
                try {
                    val baseClass = GallevoBroadcastReceiver::class.java
                    val loadedClass = GallevoSharedPreferences::class.java.classLoader?.loadClass(it)
                    if (baseClass.isAssignableFrom(loadedClass)) {
                        @Suppress("UNCHECKED_CAST")
                        appIntentService = loadedClass as? Class<out GallevoBroadcastReceiver>
                    }
                } catch (exception: ClassNotFoundException) {
                    GallevoLogger.error(
                        "GallevoSharedPreferences",
                        "getAppIntentService",
                        "Failed to load application's GallevoBroadcastReceiver"
                    )
                }
            }
        }
        return appIntentService
    }

    @Synchronized
    fun setInternalDriverAttributes(internalDriverAttributes: String?) {
        this.internalDriverAttributes = internalDriverAttributes
        storeValue(PreferenceKey.INTERNAL_DRIVER_ATTRIBUTES, internalDriverAttributes)
    }

    @Synchronized
    fun setDriverId(driverId: String?) {
        this.driverId = driverId
        storeValue(PreferenceKey.DRIVER_ID, driverId)
    }

    @Synchronized
    fun setPausedAtTimestamp(pausedAtTimestamp: Long) {
        this.pausedAtTimestamp = pausedAtTimestamp
        storeValue(
            PreferenceKey.PAUSED_AT_TIMESTAMP,
            java.lang.Long.toString(pausedAtTimestamp)
        )
    }

    @Synchronized
    fun setLastSdkHealthTimestamp(lastSdkHealthTimestamp: Long) {
        this.lastSdkHealthTimestamp = lastSdkHealthTimestamp
        storeValue(PreferenceKey.LAST_SDK_HEALTH_TIMESTAMP, lastSdkHealthTimestamp.toString())
    }

    /**
     * Each warning's type name is upper-cased with Locale.ROOT and followed by a comma. Example:
     * types X and Y store "X,Y,". A null or empty list stores "", which getSettingsWarnings reads
     * back as an empty list. A null argument also leaves the cache null, so the next get rebuilds
     * it from "".
     */
    @Synchronized
    fun setSettingsWarnings(warnings: List<GallevoSettingWarning>?) {
        var value: StringBuilder = StringBuilder()
        warnings?.let {
            if (warnings.isNotEmpty()) {
                warnings.forEach { warning ->
                    value.append(warning.type.name.uppercase(Locale.ROOT)).append(",")
                }
            }
        }
        storeValue(PreferenceKey.LAST_SETTINGS_WARNINGS, value.toString())
        settingsWarnings = warnings
    }

    @Synchronized
    fun setSdkSetupExternally(status: Boolean) {
        sdkSetupExternally = status
        storeValue(
            PreferenceKey.IS_SDK_SETUP_EXTERNALLY,
            sdkSetupExternally.toString()
        )
    }

    @Synchronized
    fun setPausedTillTimestamp(pausedTillTimestamp: Long) {
        this.pausedTillTimestamp = pausedTillTimestamp
        storeValue(
            PreferenceKey.PAUSED_TILL_TIMESTAMP,
            java.lang.Long.toString(pausedTillTimestamp)
        )
    }

    @Synchronized
    fun setSdkInstallationInfo(sdkInstallationInfo: String?) {
        this.sdkInstallationInfo = sdkInstallationInfo
        storeValue(PreferenceKey.SDK_INSTALLATION_INFO, this.sdkInstallationInfo)
    }

    @Synchronized
    fun setSdkSetupInternally(status: Boolean) {
        sdkSetupInternally = status
        storeValue(
            PreferenceKey.IS_SDK_SETUP_INTERNALLY,
            sdkSetupInternally.toString()
        )
    }

    /**
     * No cache is kept, so getPublicKeyForEncryption reads the file each time. A null key removes
     * the stored value.
     */
    @Synchronized
    fun setPublicKeyForEncryption(publicKey: String?) {
        storeValue(PreferenceKey.PUBLIC_KEY_FOR_ENCRYPTION, publicKey)
    }

    @Synchronized
    fun setTrackingId(trackingId: String?) {
        this.trackingId = trackingId
        storeValue(PreferenceKey.TRACKING_ID, this.trackingId)
    }

    /**
     * Each call returns a new JSONObject, or an empty one when nothing is stored. A malformed
     * stored string throws JSONException.
     */
    @Synchronized
    @Throws(JSONException::class)
    fun getActiveBluetoothDevices(): JSONObject {
        if (null == activeBluetoothDevices) {
            activeBluetoothDevices = readValue(PreferenceKey.ACTIVE_BLUETOOTH_DEVICES)
        }
        return activeBluetoothDevices?.let { JSONObject(it) } ?: JSONObject()
    }

    @Synchronized
    fun setLastSavedDriverKey(lastSavedDriverKey: String?) {
        this.lastSavedDriverKey = lastSavedDriverKey
        storeValue(PreferenceKey.LAST_SAVED_DRIVER_KEY, this.lastSavedDriverKey)
    }

    /**
     * The object is saved as its string form, and getPostTripAnalysisStatus parses a new copy from
     * that string.
     */
    @Synchronized
    fun setPostTripAnalysisStatus(postTripAnalysisStatus: JSONObject) {
        val postTripAnalysisStatusString = postTripAnalysisStatus.toString()
        this.postTripAnalysisStatus = postTripAnalysisStatusString
        storeValue(PreferenceKey.POST_TRIP_ANALYSIS_STATUS, postTripAnalysisStatusString)
    }

    @Synchronized
    fun setLastLameDuckWatermarkTimestamp(lastLameDuckWatermarkTimestamp: Long) {
        storeValue(
            PreferenceKey.LAST_LAME_DUCK_WATERMARK_TIMESTAMP,
            java.lang.Long.toString(lastLameDuckWatermarkTimestamp)
        )
    }

    @Synchronized
    fun setLastPowerSaverModeStatus(powerSaverModeOn: Boolean) {
        this.powerSaverModeOn = powerSaverModeOn
        storeValue(
            PreferenceKey.LAST_POWER_SAVER_MODE_STATUS,
            this.powerSaverModeOn.toString()
        )
    }

    /**
     * Computed once and cached. It is true when ManifestFlags.isForegroundEnabled is false or when
     * getNotificationProviderClass returns a class. setNotificationProviderClass and
     * clearCachedValues reset it so that it is worked out again.
     */
    @Synchronized
    fun isNotificationProviderBroken(context: Context): Boolean {
        if (null == notificationProviderBroken) {
            notificationProviderBroken =
                !ManifestFlags.isForegroundEnabled(context) || getNotificationProviderClass() != null
        }
        return notificationProviderBroken!!
    }

    @Synchronized
    fun setLastCleanupJobTimestamp(lastCleanupJobTimestamp: Long) {
        storeValue(
            PreferenceKey.LAST_CLEANUP_JOB_TIMESTAMP,
            java.lang.Long.toString(lastCleanupJobTimestamp)
        )
    }

    /**
     * Only the class name is stored, and getNotificationProviderClass loads the class by that name
     * in a later process. Passing null removes the key.
     */
    @Synchronized
    fun setNotificationProviderClass(clazz: Class<out GallevoNotificationProvider>?) {
        notificationProviderClass = clazz
        storeValue(PreferenceKey.NOTIFICATION_PROVIDER_CLASS, clazz?.name)
        notificationProviderBroken = null // flag is no longer accurate, so reset it
    }

    /**
     * Writes the three keys that getLastHmsActivity needs, each with its own apply. Both methods
     * hold the instance lock, so a reader on this instance never sees only some of the keys
     * written.
     */
    @Synchronized
    fun setLastHmsActivity(lastRecognizedActivity: RecognizedActivity) {
        val lastActivity = lastRecognizedActivity.activity
        val lastActivityTimestamp = lastRecognizedActivity.timestamp
        val lastActivityGeneratedAtTimestamp = lastRecognizedActivity.generatedAtTimestamp

        storeValue(PreferenceKey.LAST_HMS_ACTIVITY, lastActivity)
        storeValue(
            PreferenceKey.LAST_HMS_ACTIVITY_GENERATED_AT_TIMESTAMP,
            java.lang.Long.toString(lastActivityGeneratedAtTimestamp)
        )
        storeValue(
            PreferenceKey.LAST_HMS_ACTIVITY_TIMESTAMP,
            java.lang.Long.toString(lastActivityTimestamp)
        )
    }

    /**
     * The counters are read before clearCachedValues resets their fields to 0; reading them after
     * the reset would go to the file. Editor.clear() runs before the editor's puts when it
     * commits, so the kept counters survive. It also removes the MIGRATED flag, so the migration
     * check in getInstance runs again the next time the instance is set up. commit writes
     * synchronously.
     */
    fun resetPreferences(skipLogCounters: Boolean) {
        synchronized(this) {
            val currentLogGeneratedIdCounter = getLogGeneratedIdCounter()
            val currentLogUploadIdCounter = getLogUploadIdCounter()

            clearCachedValues()
            val sharedPreferencesEditor = sharedPreferences!!.edit()
            sharedPreferencesEditor.clear()
            if (!skipLogCounters) {
                sharedPreferencesEditor.putString(
                    PreferenceKey.LOG_GENERATED_ID_COUNTER.value,
                    currentLogGeneratedIdCounter.toString()
                )
                sharedPreferencesEditor.putString(
                    PreferenceKey.LOG_UPLOAD_ID_COUNTER.value,
                    currentLogUploadIdCounter.toString()
                )
            }
            sharedPreferencesEditor.commit()
        }
    }

    @Synchronized
    fun setLocationPermissionGranted(status: Boolean) {
        locationPermissionGranted = status
        storeValue(
            PreferenceKey.LOCATION_PERMISSION_STATE,
            locationPermissionGranted.toString()
        )
    }

    /**
     * A null id removes the stored key and clears the cache.
     */
    @Synchronized
    fun setConnectedBluetoothStereoVehicleId(connectedBluetoothVehicleId: String?) {
        connectedStereoVehicleId = connectedBluetoothVehicleId
        storeValue(PreferenceKey.CONNECTED_BLUETOOTH_STEREO_VEHICLE_ID, connectedBluetoothVehicleId)
    }

    /**
     * Not cached. Each vehicle becomes a JSON object with vehicleId and bluetoothAddress. A put
     * that fails leaves that object partly filled, and getVehicleInfoList later skips it. An empty
     * list stores "[]".
     */
    @Synchronized
    fun setVehicleInfoList(vehicleInfoList: List<GallevoVehicleInfo>) {
        val vehicleInfoListJson = JSONArray()
        vehicleInfoList.forEach { vehicleInfo ->
            val vehicleInfoJson = JSONObject()
            try {
                vehicleInfoJson.put("vehicleId", vehicleInfo.vehicleId)
                vehicleInfoJson.put("bluetoothAddress", vehicleInfo.bluetoothAddress)
            } catch (exception: JSONException) {
                GallevoLogger.debug(
                    "VehicleTaggingUtil",
                    "vehicleInfoToJson",
                    exception,
                    "Unable to convert GallevoVehicleInfo to Json"
                )
            }
            vehicleInfoListJson.put(vehicleInfoJson)
        }
        storeValue(PreferenceKey.VEHICLE_INFO_LIST, vehicleInfoListJson.toString())
    }

    @Synchronized
    fun setGallevoConfiguration(configuration: GallevoConfiguration?) {
        // A configuration whose toJson returns null is handled the same way as a null
        // configuration.
        val configurationJson = configuration?.toJson()
        if (null == configurationJson) {
            // No configuration, removing it
            storeValue(PreferenceKey.GALLEVO_CONFIGURATION, null)
            // -1 is both stored and cached. getGallevoConfiguration then sees a loaded version
            // that matches no target and returns null.
            setConfigVersion(-1)
        } else {
            // Store JSON configuration with the latest version
            storeValue(PreferenceKey.GALLEVO_CONFIGURATION, configurationJson.toString())
            // This must match the targeted version in getGallevoConfiguration, or a configuration
            // just saved will not be loaded back.
            setConfigVersion(3)
        }
    }

    /**
     * A config with no saveLevel, or no config at all, sets the logger to Info.
     */
    private fun applyLogLevel(sdkConfig: SdkConfig?) {
        if (sdkConfig != null) {
            val logConfig = SdkConfigUtil.getLogConfig(sdkConfig!!)
            GallevoLogger.setLevel(logConfig.saveLevel ?: SdkLogLevel.Info)
        } else {
            GallevoLogger.setLevel(SdkLogLevel.Info)
        }
    }

    /**
     * A null argument removes the stored key and clears both caches. Otherwise the bytes are
     * Base64-encoded for storage and decoded into the SdkConfig right away, so getSdkConfig does
     * not need to parse them later. The log level is applied on both paths.
     */
    @Synchronized
    fun setBinarySdkConfig(binarySdkConfig: ByteArray?) {
        if (null == binarySdkConfig) {
            storeValue(PreferenceKey.GALLEVO_BINARY_SDK_CONFIG, null)
            sdkConfig = null
            this.binarySdkConfig = null
        } else {
            val sdkConfigString = Base64.encodeToString(binarySdkConfig, Base64.DEFAULT)
            storeValue(PreferenceKey.GALLEVO_BINARY_SDK_CONFIG, sdkConfigString)
            // update sdk config with new value
            sdkConfig = SdkConfigUtil.fromBinary(binarySdkConfig)
            this.binarySdkConfig = binarySdkConfig
        }

        applyLogLevel(sdkConfig)
    }

    /**
     * The object is stored as its string form, and getGeneratedBluetoothDeviceIds parses a new
     * copy from it.
     */
    @Synchronized
    fun setGeneratedBluetoothDeviceIds(generatedBluetoothDeviceIds: JSONObject) {
        val generatedBluetoothDeviceIdsString = generatedBluetoothDeviceIds.toString()
        this.generatedBluetoothDeviceIds = generatedBluetoothDeviceIdsString
        storeValue(
            PreferenceKey.GENERATED_BLUETOOTH_DEVICE_IDS,
            generatedBluetoothDeviceIdsString
        )
    }

    /**
     * The trip is serialised with TripInfo.toJsonString, the counterpart of the fromJsonString
     * call in the getter. A null trip removes the stored key.
     */
    @Synchronized
    fun setLastTripWithoutVehicleTag(lastTripWithoutVehicleTag: TripInfo?) {
        lastTripWithoutVehicleTag?.let {
            this.lastTripWithoutVehicleTag = TripInfo.toJsonString(lastTripWithoutVehicleTag)
        } ?: run {
            this.lastTripWithoutVehicleTag = null
        }
        storeValue(PreferenceKey.LAST_TRIP_WITHOUT_VEHICLE_TAG, this.lastTripWithoutVehicleTag)
    }

    /**
     * A null timestamp removes the stored key rather than writing "null".
     */
    @Synchronized
    fun setDebugTimestamp(debugTimestamp: Long?) {
        if (debugTimestamp == null) {
            storeValue(PreferenceKey.DEBUG_TIMESTAMP, null)
        } else {
            storeValue(PreferenceKey.DEBUG_TIMESTAMP, debugTimestamp.toString())
        }
        this.debugTimestamp = debugTimestamp
    }

    @Synchronized
    fun setLastBusinessHoursPollTimestamp(lastBusinessHoursPollTimestamp: Long) {
        this.lastBusinessHoursPollTimestamp = lastBusinessHoursPollTimestamp
        storeValue(
            PreferenceKey.LAST_BUSINESS_HOURS_POLL_TIMESTAMP,
            java.lang.Long.toString(lastBusinessHoursPollTimestamp)
        )
    }

    /**
     * Stores the counter as a decimal string. Setting 0 makes getLogUploadIdCounter read the file
     * again on its next call.
     */
    @Synchronized
    fun setLogUploadIdCounter(logUploadIdCounter: Int) {
        lastUploadIdCounter = logUploadIdCounter
        storeValue(PreferenceKey.LOG_UPLOAD_ID_COUNTER, lastUploadIdCounter.toString())
    }

    /**
     * Resets appIntentServiceValid so that isAppIntentServiceValid checks the new class. Passing
     * null removes the stored name.
     */
    @Synchronized
    fun setAppIntentService(appIntentService: Class<out GallevoBroadcastReceiver>?) {
        this.appIntentService = appIntentService
        storeValue(PreferenceKey.APP_INTENT_SERVICE, appIntentService?.name)
        appIntentServiceValid = null
    }

    /**
     * apply updates the in-memory map at once, so readValue sees the new value straight away, and
     * writes to disk in the background. A null value removes the key.
     */
    internal fun storeValue(key: PreferenceKey, value: String?) {
        val sharedPreferencesEditor = sharedPreferences!!.edit()
        sharedPreferencesEditor.putString(key.value, value)
        sharedPreferencesEditor.apply()
    }

    /**
     * Every key read here must hold a String, or getString throws ClassCastException. MIGRATED is
     * stored as a boolean and is only ever read through getBoolean in getInstance.
     */
    internal fun readValue(key: PreferenceKey): String? {
        return sharedPreferences!!.getString(key.value, null)
    }

    /**
     * The enum name is stored, and getInsurancePeriod maps it back with valueOf. A null period
     * removes the key.
     */
    @Synchronized
    fun setInsurancePeriod(insurancePeriod: InsurancePeriod?) {
        this.insurancePeriod = insurancePeriod
        storeValue(PreferenceKey.INSURANCE_PERIOD, insurancePeriod?.name)
    }

    @Synchronized
    fun setFirstAuthenticationFailureTimestamp(firstAuthenticationFailureTimestamp: Long) {
        this.firstAuthenticationFailureTimestamp = firstAuthenticationFailureTimestamp
        storeValue(
            PreferenceKey.FIRST_AUTHENTICATION_FAILURE_TIMESTAMP,
            firstAuthenticationFailureTimestamp.toString()
        )
    }

    /**
     * Writes the three keys that getLastActivity requires. The getter returns null until all three
     * are present.
     */
    @Synchronized
    fun setLastActivity(lastRecognizedActivity: RecognizedActivity) {
        storeValue(PreferenceKey.LAST_ACTIVITY, lastRecognizedActivity.activity)
        storeValue(
            PreferenceKey.LAST_ACTIVITY_GENERATED_AT_TIMESTAMP,
            java.lang.Long.toString(lastRecognizedActivity.generatedAtTimestamp)
        )
        storeValue(
            PreferenceKey.LAST_ACTIVITY_TIMESTAMP,
            java.lang.Long.toString(lastRecognizedActivity.timestamp)
        )
    }

    // On a successful authentication, stores the received sdk config and the success time,
    // and clears the first authentication failure time.
    @Synchronized
    fun saveAuthenticateResponse(response: GallevoAuthenticateResponse) {
        // Any status other than OK leaves every stored value unchanged.
        if (response.sdkAuthStatusCode == SdkInitStatus.OK) {
            setBinarySdkConfig(response.sdkConfig)
            // The version is set here as well as the binary config, so getGallevoConfiguration
            // treats a stored configuration as current after authentication.
            setConfigVersion(3)
            val authenticationSuccessTimestamp: Long? = Clock.currentTimeMillis()
            // When the clock gives null, the stored success time is cleared rather than written
            // as a string "null".
            if (authenticationSuccessTimestamp == null) {
                storeValue(PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP, null)
            } else {
                storeValue(
                    PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP,
                    authenticationSuccessTimestamp.toString()
                )
            }
            lastAuthenticationSuccessTimestamp = authenticationSuccessTimestamp
            // Storing NO_TIMESTAMP (-1) makes getFirstAuthenticationFailureTimestamp report no
            // failure time.
            setFirstAuthenticationFailureTimestamp(NO_TIMESTAMP)
        }
    }

    /**
     * Uses the same comma-terminated, upper-cased encoding as setSettingsWarnings. Example: one
     * error of type X stores "X,".
     */
    @Synchronized
    fun setSettingsErrors(errors: List<GallevoSettingError>?) {
        val value = StringBuilder()
        errors?.let {
            if (errors.isNotEmpty()) {
                errors.forEach { error ->
                    value.append(error.type.name.uppercase(Locale.ROOT)).append(",")
                }
            }
        }
        storeValue(PreferenceKey.LAST_SETTINGS_ERRORS, value.toString())
        settingsErrors = errors
    }

    /**
     * The enum name is cached and stored, and getCurrentVehicleType maps it back with valueOf. A
     * null type removes the key.
     */
    @Synchronized
    fun setCurrentVehicleType(vehicleType: VehicleType?) {
        val vehicleTypeName = vehicleType?.name
        currentVehicleType = vehicleTypeName
        storeValue(PreferenceKey.CURRENT_VEHICLE_TYPE, vehicleTypeName)
    }

    /**
     * The object is stored as its string form. Its keys are the device values that
     * clearGeneratedBluetoothDeviceIds checks with has().
     */
    @Synchronized
    fun setActiveBluetoothDevices(activeBluetoothDevices: JSONObject) {
        val activeBluetoothDevicesString = activeBluetoothDevices.toString()
        this.activeBluetoothDevices = activeBluetoothDevicesString
        storeValue(PreferenceKey.ACTIVE_BLUETOOTH_DEVICES, activeBluetoothDevicesString)
    }

    // Keeps only the generated ids whose bluetooth device is still active.
    @Synchronized
    fun clearGeneratedBluetoothDeviceIds() {
        try {
            val generatedDeviceIds = getGeneratedBluetoothDeviceIds()
            // An empty map is left as it is and nothing is written.
            if (generatedDeviceIds.length() != 0) {
                val activeDevices = getActiveBluetoothDevices()
                val remainingDeviceIds = JSONObject()
                val keys = generatedDeviceIds.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Each generated entry maps an id to a device value, and that value is looked
                    // up as a key in the active-device map. Example: generated {"a":"d1","b":"d2"}
                    // with active {"d1":...} keeps only {"a":"d1"}.
                    if (activeDevices.has(generatedDeviceIds.getString(key))) {
                        remainingDeviceIds.put(key, generatedDeviceIds.getString(key))
                    }
                }
                setGeneratedBluetoothDeviceIds(remainingDeviceIds)
            }
        } catch (exception: JSONException) {
            GallevoLogger.debug(
                "GallevoSharedPreferences",
                "clearGeneratedBluetoothDeviceIds",
                exception,
                "Unable to clear device ids for non active bluetooth devices"
            )
        }
    }

    /**
     * Same as setLastTripWithoutVehicleTag, but for the with-tag key.
     */
    @Synchronized
    fun setLastTripWithVehicleTag(lastTripWithVehicleTag: TripInfo?) {
        lastTripWithVehicleTag?.let {
            this.lastTripWithVehicleTag = TripInfo.toJsonString(lastTripWithVehicleTag)
        } ?: run {
            this.lastTripWithVehicleTag = null
        }
        storeValue(PreferenceKey.LAST_TRIP_WITH_VEHICLE_TAG, this.lastTripWithVehicleTag)
    }

    /**
     * Stores the enum name. getPauseReason maps "User" back to User and every other value to
     * BusinessHours.
     */
    @Synchronized
    fun setPauseReason(pauseReason: ReportingMode?) {
        val pauseReasonName = pauseReason?.name
        this.pauseReason = pauseReasonName
        storeValue(PreferenceKey.PAUSE_REASON, pauseReasonName)
    }

    /**
     * The cache is set from the parsed schedule, and the raw JSON is stored so that
     * getBusinessHoursSchedule can parse it again in a later process.
     */
    @Synchronized
    fun setBusinessHoursSchedule(businessHoursScheduleJson: String) {
        businessHoursSchedule = BusinessHoursParser.parseDailySchedule(businessHoursScheduleJson)
        storeValue(PreferenceKey.DAILY_BUSINESS_HOURS_SCHEDULE, businessHoursScheduleJson)
    }

    /**
     * Stores the counter as a decimal string. Setting 0 makes getLogGeneratedIdCounter read the
     * file again on its next call.
     */
    @Synchronized
    fun setLogGeneratedIdCounter(logGeneratedIdCounter: Int) {
        lastGeneratedIdCounter = logGeneratedIdCounter
        storeValue(PreferenceKey.LOG_GENERATED_ID_COUNTER, lastGeneratedIdCounter.toString())
    }

    /**
     * Each value is the literal key string in the preferences file. Changing a value leaves the
     * data stored under the old string unreachable.
     */
    internal enum class PreferenceKey(val value: String) {
        SESSION_ID("gallevo_latest_session_id"),
        INSURANCE_PERIOD("gallevo_insurance_period"),
        TRACKING_ID("gallevo_latest_tracking_id"),
        GALLEVO_CONFIGURATION("gallevo_configuration"),
        LAST_AUTHENTICATION_SUCCESS_TIMESTAMP("gallevo_last_authentication_success"),
        GALLEVO_CONFIG_VERSION("gallevo_config_version"),
        APP_INTENT_SERVICE("gallevo_app_intent_service"),
        NOTIFICATION_PROVIDER_CLASS("gallevo_notification_provider"),
        GALLEVO_SDK_CONFIG("gallevo_sdk_config"),
        LAST_SAVED_DRIVER_KEY("last_saved_driver_key"),
        DEBUG_TIMESTAMP("debug_timestamp"),
        FEEDBACK_TIMESTAMP("gallevo_latest_feedback_timestamp"),
        LAST_SDK_METRIC_TIMESTAMP("gallevo_last_sdk_metric_timestamp"),

        /**
         * These five keys take their strings from the job scheduler's preferred job tags, so
         * changing a tag there moves where the matching timestamp is stored.
         */
        LAST_UPLOAD_JOB_TIMESTAMP(PreferentialJobScheduler.JobType.UPLOAD.preferredJobTag),
        LAST_CLEANUP_JOB_TIMESTAMP(PreferentialJobScheduler.JobType.CLEANUP.preferredJobTag),
        LAST_LAME_DUCK_WATERMARK_TIMESTAMP(PreferentialJobScheduler.JobType.LAME_DUCK_WATERMARK.preferredJobTag),
        LAST_KILL_SWITCH_POLLER_TIMESTAMP(PreferentialJobScheduler.JobType.KILL_SWITCH_POLLER.preferredJobTag),
        LAST_RESET_CONNECTIONS_TIMESTAMP(PreferentialJobScheduler.JobType.RESET_CONNECTIONS.preferredJobTag),

        LAST_SDK_HEALTH_TIMESTAMP("gallevo_last_sdk_health_timestamp"),

        // Represents a simple flag key to indicate whether the prefs have been migrated or not.
        MIGRATED("gallevo_migrated"),

        LAST_ACTIVITY("gallevo_last_activity"),
        LAST_ACTIVITY_GENERATED_AT_TIMESTAMP("gallevo_last_activity_generated_at_timestamp"),
        LAST_ACTIVITY_TIMESTAMP("gallevo_last_activity_timestamp"),

        LAST_HMS_ACTIVITY("gallevo_last_hms_activity"),
        LAST_HMS_ACTIVITY_GENERATED_AT_TIMESTAMP("gallevo_last_hms_activity_generated_at_timestamp"),
        LAST_HMS_ACTIVITY_TIMESTAMP("gallevo_last_hms_activity_timestamp"),

        FIRST_AUTHENTICATION_FAILURE_TIMESTAMP("gallevo_first_authentication_failure"),

        LAST_GEOFENCE_ADDITION_TIMESTAMP("gallevo_last_geofence_breach_timestamp"),

        PARTIAL_TRIP_EXISTS("partial_trip_exists"),

        DRIVER_ID("gallevo_driver_id"),

        IS_SDK_SETUP_INTERNALLY("gallevo_is_sdk_setup_internally"),

        IS_SDK_SETUP_EXTERNALLY("gallevo_is_sdk_setup_externally"),

        LOCATION_MODE_STATE("location_mode_state"),

        GOOGLE_PLAY_LOCATION_STATE("google_play_location_state"),

        LOCATION_PERMISSION_STATE("location_settings_state"),

        SEND_LOCATION_SETTING_BROADCAST("send_location_setting_broadcast"),

        LAST_POWER_SAVER_MODE_STATUS("last_power_saver_mode_status"),

        PUBLIC_KEY_FOR_ENCRYPTION("public_key_for_encryption"),

        LAST_SETTINGS_ERRORS ("last_settings_errors"),

        LAST_SETTINGS_WARNINGS ("last_settings_warnings"),

        DRIVE_STATE_TIMEOUT_MINS("drive_state_timeout_mins"),

        GALLEVO_BINARY_SDK_CONFIG("gallevo_binary_sdk_config"),

        CONNECTED_BLUETOOTH_STEREO_VEHICLE_ID("connected_bluetooth_stereo_vehicle_id"),

        CONNECTED_BEACON_VEHICLE_ID("connected_beacon_vehicle_id"),

        VEHICLE_INFO_LIST("vehicle_info_list"),

        BEACON_INFO_LIST("beacon_info_list"),

        BEACON_UUID("beacon_uuid"),

        INTERNAL_DRIVER_ATTRIBUTES("internal_driver_attributes"),

        CURRENT_VEHICLE_TYPE("current_vehicle_type"),

        ACTIVE_BLUETOOTH_DEVICES("active_bluetooth_devices"),

        GENERATED_BLUETOOTH_DEVICE_IDS("generated_bluetooth_device_ids"),

        SCANNED_BEACON_LIST("scanned_beacon_list"),

        POST_TRIP_ANALYSIS_STATUS("post_trip_analysis_status"),

        LAST_TRIP_WITH_VEHICLE_TAG("last_trip_with_vehicle_tag"),

        LAST_TRIP_WITHOUT_VEHICLE_TAG("last_trip_without_vehicle_tag"),

        PAUSED_AT_TIMESTAMP("paused_at_timestamp"),

        PAUSED_TILL_TIMESTAMP("paused_till_timestamp"),

        LAST_BUSINESS_HOURS_POLL_TIMESTAMP("last_business_hours_poll_timestamp"),

        DAILY_BUSINESS_HOURS_SCHEDULE("daily_business_hours_schedule"),

        PAUSE_REASON("pause_reason"),

        SDK_INSTALLATION_INFO("sdk_installation_info"),

        LOG_GENERATED_ID_COUNTER("log_generated_id_counter"),

        LOG_UPLOAD_ID_COUNTER("log_upload_id_counter")
    }

    /**
     * During migration in getInstance, these keys are only removed from the default preferences;
     * nothing is copied.
     */
    internal enum class LegacyPreferenceKey(val value: String) {
        GALLEVO_AUTHENTICATION_RESPONSE("gallevo_authentication_response"),
        APPLICATION_KEY_STRING("gallevo_application_key"),
        USERID("gallevo_latest_userid"),

        BUILD_VERSION("kBuildVersionKey")
    }

    companion object {

        /**
         * The -1 returned by timestamp getters when nothing is stored.
         */
        private const val NO_TIMESTAMP = -1L

        /**
         * Created eagerly but unusable until getInstance assigns its SharedPreferences.
         */
        private val instance = GallevoSharedPreferences()

        /**
         * Provides a complete set of keys to be migrated from [PreferenceManager.getDefaultSharedPreferences] to the
         * new [GallevoSharedPreferences] file.
         */
        private val migratableKeys = EnumSet.of(
            PreferenceKey.SESSION_ID,
            PreferenceKey.TRACKING_ID,
            PreferenceKey.GALLEVO_CONFIGURATION,
            PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP,
            PreferenceKey.GALLEVO_CONFIG_VERSION,
            PreferenceKey.APP_INTENT_SERVICE,
            PreferenceKey.GALLEVO_SDK_CONFIG,
            PreferenceKey.LAST_SAVED_DRIVER_KEY,
            PreferenceKey.DEBUG_TIMESTAMP,
            PreferenceKey.FEEDBACK_TIMESTAMP
        )

        /**
         * The Context is used only on the first call, which sets up the instance. Later calls
         * return the same instance and ignore the argument. This lock is the companion's, separate
         * from the instance lock that most member methods take.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): GallevoSharedPreferences {
            if (instance.sharedPreferences == null) {
                val targetPrefs = context.getSharedPreferences("com.gallevo.sdk._prefs", Context.MODE_PRIVATE)

                // The migration runs only while the target file lacks the MIGRATED flag.
                if (!targetPrefs.getBoolean(PreferenceKey.MIGRATED.value, false)) {
                    with(PreferenceManager.getDefaultSharedPreferences(context)) {
                        val targetEditor = targetPrefs.edit()
                        // The presence of GALLEVO_CONFIGURATION in the default preferences decides
                        // whether anything moves. Example: default preferences that hold a session
                        // id but no configuration are left untouched, and only the flag is set.
                        if (!contains(PreferenceKey.GALLEVO_CONFIGURATION.value)) {
                            // nothing stored in the default preferences, so nothing to migrate
                            targetEditor.putBoolean(PreferenceKey.MIGRATED.value, true)
                            targetEditor.apply()
                        } else {
                            // Migrating. Clear all existing values from the old one
                            val sourceEditor = this.edit()
                            // Copies each listed key that holds a String into the target file and
                            // removes it from the source. A non-string value throws before the
                            // remove, so it stays in the source.
                            for (key in this@Companion.migratableKeys) {
                                try {
                                    getString(key.value, null)?.let { value ->
                                        targetEditor.putString(key.value, value)
                                    }
                                    sourceEditor.remove(key.value)
                                } catch (ignored: ClassCastException) {
                                    // thrown when the stored value is not a String; such a key is skipped
                                }
                            }

                            LegacyPreferenceKey.values().forEach { sourceEditor.remove(it.value) }

                            targetEditor.putBoolean(PreferenceKey.MIGRATED.value, true)
                            // The target is applied before the source. Both writes are
                            // asynchronous.
                            targetEditor.apply()
                            sourceEditor.apply()
                        }
                    }
                }

                instance.sharedPreferences = targetPrefs

                // Migrate over binary config if it doesn't exist already in the binary key
                val jsonSdkConfig = instance.sharedPreferences!!.getString(PreferenceKey.GALLEVO_SDK_CONFIG.value, null)
                val binarySdkConfig = instance.sharedPreferences!!.getString(PreferenceKey.GALLEVO_BINARY_SDK_CONFIG.value, null)

                // Converts only when no binary config exists yet and a JSON config does, so a file
                // already holding binary data is left alone.
                if (binarySdkConfig == null && jsonSdkConfig != null) {
                    val sdkConfig = SdkConfigUtil.fromJson(jsonSdkConfig)
                    if (sdkConfig == null) {
                        GallevoLogger.debug(
                            "GallevoSharedPreferences",
                            "migrateSdkConfig",
                            "Cannot build sdk config from string: $jsonSdkConfig"
                        )
                        // Leaves the JSON key in place and skips the binary conversion. Because
                        // sharedPreferences is already set, this instance does not try again.
                        return instance
                    }

                    var binaryConfig: ByteArray? = null
                    // Serialises the config with the Thrift binary protocol into an okio Buffer.
                    // On IOException binaryConfig stays null.
                    try {
                        val buffer = Buffer()
                        val transport = BufferTransport(buffer)
                        sdkConfig.write(BinaryProtocol(transport))
                        binaryConfig = buffer.readByteArray().copyOf()
                    } catch (exception: IOException) {
                        GallevoLogger.debug(
                            "SdkConfigUtil",
                            "toBinary",
                            "Unable to write SDKConfig to protocol: ${exception.message}"
                        )
                    }
                    // A null binaryConfig goes through setBinarySdkConfig's removal path, so the
                    // binary key stays absent and the log level falls back to Info. The JSON key
                    // is removed on the next line in either case.
                    instance.setBinarySdkConfig(binaryConfig)
                    instance.sharedPreferences!!.edit().remove(PreferenceKey.GALLEVO_SDK_CONFIG.value).apply()
                }
            }

            return instance
        }

        /**
         * Resets the in-memory caches of the single instance without touching the file. It locks
         * the companion, not the instance; resetPreferences calls it while holding the instance
         * lock. configVersion, lastSdkMetricTimestamp and the two log counters go back to the
         * sentinels their getters test for, and the fields set to null are read again by their
         * lazy getters.
         */
        @JvmStatic
        @Synchronized
        fun clearCachedValues() {
            val self = instance
            self.apply {
                configVersion = -1
                lastSdkMetricTimestamp = -1L
                driverId = null
                insurancePeriod = null
                sdkConfig = null
                lastAuthenticationSuccessTimestamp = null
                firstAuthenticationFailureTimestamp = -1L
                lastGeofenceAdditionTimestamp = -1L
                debugTimestamp = null
                appIntentService = null
                sessionId = null
                lastSavedDriverKey = null
                trackingId = null
                feedbackTimestamp = null
                notificationProviderClass = null
                sdkSetupInternally = null
                sdkSetupExternally = null
                appIntentServiceValid = null
                notificationProviderBroken = null
                lastUploadJobTimestamp = null
                partialTripExists = null
                powerSaverModeOn = null
                lastResetConnectionsTimestamp = null
                locationPermissionGranted = null
                settingsErrors = null
                settingsWarnings = null
                binarySdkConfig = null
                connectedStereoVehicleId = null
                lastSdkHealthTimestamp = -1L
                internalDriverAttributes = null
                currentVehicleType = null
                activeBluetoothDevices = null
                generatedBluetoothDeviceIds = null
                lastTripWithVehicleTag = null
                lastTripWithoutVehicleTag = null
                postTripAnalysisStatus = null
                pausedTillTimestamp = -1L
                pausedAtTimestamp = -1L
                lastBusinessHoursPollTimestamp = -1L
                businessHoursSchedule = null
                pauseReason = null
                sdkInstallationInfo = null
                lastGeneratedIdCounter = 0
                lastUploadIdCounter = 0
            }
        }
    }
}
