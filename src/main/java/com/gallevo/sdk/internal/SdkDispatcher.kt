/*
 * Routes SDK events to a lazily created SdkCallbackManager and handles the broadcasts that come
 * back, deleting the matching queued callbacks and stored drive info. Each dispatch method
 * forwards to one delegate broadcast, and the pairing goes by the call, for example
 * dispatchTripStart sends broadcastTripAnalyzed and dispatchTripLocation sends broadcastTripStart.
 * handleBroadcast picks its work from the intent action, and for analysis and accident actions
 * also schedules cleanup or records callback delay.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import com.gallevo.sdk.AccidentInfo
import com.gallevo.sdk.DriveStartInfo
import com.gallevo.sdk.GallevoShiftDetail
import com.gallevo.sdk.data.Event
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.internal.GallevoLogger.debugTagged

object SdkDispatcher {

    /**
     * Stays null until the first getDelegate call; isNotInitialized reads it directly.
     */
    private var delegate: SdkCallbackManager? = null

    @JvmStatic
    fun dispatchTripEvent(
            context: Context,
            trip: Trip,
            event: Event) = getDelegate().broadcastDriveResume(context, trip, event)

    /**
     * Only trip.timestamp is passed on, not the trip.
     */
    @JvmStatic
    fun dispatchTripEnd(
            context: Context,
            trip: Trip,
            vehicleInfo: String) =
            getDelegate().broadcastTripEnd(context, trip.timestamp, vehicleInfo)

    @JvmStatic
    fun dispatchTripLocation(
            context: Context,
            trip: Trip,
            location: GPS) = getDelegate().broadcastTripStart(context, trip, location)

    /**
     * Checks if the callback delegate of [SdkDispatcher] has not been created yet.
     *
     * @return true if the delegate is not created yet, false otherwise
     */
    @JvmStatic
    fun isNotInitialized(): Boolean {
        return delegate == null
    }

    @JvmStatic
    fun dispatchTripStart(
            context: Context,
            trip: Trip,
            vehicleInfo: String) =
            getDelegate().broadcastTripAnalyzed(context, trip.timestamp, vehicleInfo)

    @JvmStatic
    internal fun dispatchAccident(
            context: Context,
            accident: AccidentInfo,
            callbackType: CallbackType) =
            getDelegate().broadcastAccident(context, accident, callbackType)

    @JvmStatic
    fun dispatchStateChange(
                context: Context,
                trackingEnabled: Boolean,
                locationPermissionsGranted: Boolean) =
            getDelegate().broadcastSettings(context, trackingEnabled, locationPermissionsGranted)

    @JvmStatic
    fun dispatchStartup(
            context: Context) = getDelegate().broadcastPendingCallbacks(context)

    @JvmStatic
    fun handleBroadcast(context: Context, intent: Intent) {
        // Called only to create the delegate, so isNotInitialized turns false once a broadcast has
        // been handled.
        getDelegate()
        val tag = "SdkCallbackManager"
        // Actions are matched as exact strings; any other action does nothing.
        if (intent.action == "com.gallevo.sdk.drive_start") {
            // Uses the current data store, unlike the end and analyzed branches, which look it up
            // by the intent's driver id.
            val dataStore: DataStore? = DataStore.current()
            // The intent must carry a DriveStartInfo with a driveId under "data", or the !! throws
            // NullPointerException; the inner action check always holds here.
            val prevDriveId: Long =
                (if (intent.action == "com.gallevo.sdk.drive_start")
                    intent.getParcelableExtra<DriveStartInfo>("data") else null as DriveStartInfo?)
                    ?.driveId?.toLong()!!
            if (dataStore != null) {
                val callbackQueue: SdkCallbackDataStore? = dataStore.callbackQueue
                callbackQueue?.deleteCallback(prevDriveId, TripEventType.TRIP_START)
            }
        } else if (intent.action == "com.gallevo.sdk.drive_end") {
            // A missing extra gives -1, which is then used as the drive id for both deletions.
            val driveId = intent.getLongExtra("data", -1)
            val driverId = intent.getStringExtra("driver_id")
            val dataStore: DataStore? = DataStore.forDriver(driverId)
            // Stored drive info is removed even when no data store is found for the driver.
            DriveInfoMap.DriveInfoStore.removeDriveInfo(driveId, driverId, TripEventType.TRIP_END)
            if (dataStore != null) {
                val callbackQueue: SdkCallbackDataStore? = dataStore.callbackQueue
                callbackQueue?.deleteCallback(driveId, TripEventType.TRIP_END)
            }
        } else if (intent.action == "com.gallevo.sdk.drive_analyzed") {
            val driveId: Long = intent.getLongExtra("data", -1)
            val driverId = intent.getStringExtra("driver_id")
            val dataStore: DataStore? = DataStore.forDriver(driverId)
            DriveInfoMap.DriveInfoStore.removeDriveInfo(driveId, driverId, TripEventType.TRIP_ANALYZED)
            // With no store for the driver, the ?. chain skips the deletion.
            dataStore?.callbackQueue?.deleteCallback(driveId, TripEventType.TRIP_ANALYZED)
            debugTagged(
                    tag,
                    "onAppBroadcastCompletion",
                    "Scheduling cleanup task on analysis callback broadcast completion"
            )
            // Cleanup runs only when peekInstance returns an instance, and that instance must hold
            // a non-null dataStore for the !!.
            val gallevoImpl: GallevoImpl2? = GallevoImpl2.peekInstance()
            if (gallevoImpl != null) {
                JobScheduleUtils.scheduleCleanup(
                        context,
                        gallevoImpl.debugDataStore,
                        gallevoImpl.dataStore!!
                )
            }
        } else if (intent.action == "com.gallevo.sdk.accident") {
            // Missing timestamp extras arrive here as -1.
            val callbackStartTs = intent.getLongExtra("public_callback_start_timestamp_key", -1)
            val callbackEndTs = intent.getLongExtra("public_callback_end_timestamp_key", -1)
            // Requires an AccidentInfo under "data"; without it the !! throws.
            val accidentInfo =
                (if (intent.action == "com.gallevo.sdk.accident") intent
                    .getParcelableExtra<AccidentInfo>(
                        "data"
                    ) else null)!!
            val accidentCallbackType =
                    GallevoIntents.parseAccidentCallback(intent)
            val gallevoImpl: GallevoImpl2? = GallevoImpl2.peekInstance()
            // Skipped when no instance or trip manager exists, while the local broadcast below is
            // still sent.
            gallevoImpl?.tripManager?.saveAccidentCallbackDelay(
                    accidentInfo.driveId.toLong(),
                    accidentInfo.timestampMillis,
                    callbackStartTs,
                    callbackEndTs,
                    GallevoIntents.parseAccidentCallback(
                            intent)
            )
            val eventTimestamp: Long = accidentInfo.timestampMillis
            val broadcastIntent =
                    Intent("collision_latency_callback_event")
                            .apply {
                                putExtra("callback_start_timestamp", callbackStartTs)
                                putExtra("callback_end_timestamp", callbackEndTs)
                                putExtra("callback_type", accidentCallbackType.value)
                                putExtra("event_timestamp", eventTimestamp)
                            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent)
        } else if (intent.action == "com.gallevo.sdk.refresh_business_hours") {
            val dataStore: DataStore? = DataStore.current()
            if (dataStore != null) {
                val callbackQueue: SdkCallbackDataStore? = dataStore.callbackQueue
                // Business-hours callbacks are deleted under drive id -1.
                callbackQueue?.deleteCallback(-1, TripEventType.BUSINESS_HOURS_CHANGED)
            }
        }
    }

    @JvmStatic
    fun dispatchShiftDetail(
            context: Context,
            shiftDetail: GallevoShiftDetail) = getDelegate().broadcastBusinessHoursChanged(context, shiftDetail)

    @Synchronized
    private fun getDelegate(): SdkCallbackManager = delegate ?: SdkCallbackManager().also { delegate = it }
}
