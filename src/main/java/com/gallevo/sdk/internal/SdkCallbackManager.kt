/*
 * Delivers SDK events to the host app as explicit broadcasts addressed to the class stored as the
 * app intent service: drive start, end, analysis and resume, accidents, business-hours changes and
 * settings. Each public broadcast first checks that such a class is stored and returns quietly if
 * it is not. Start, end, analyzed and business-hours events are also written to the data store's
 * callback queue, keyed by timestamp and event type with a small JSON payload, so
 * broadcastPendingCallbacks can reload and resend them in order. End and analyzed events also put
 * their drive info into DriveInfoMap.DriveInfoStore, while the broadcast itself carries only the
 * timestamp and driver id.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import com.gallevo.sdk.AccidentInfo
import com.gallevo.sdk.AnalyzedDriveInfo
import com.gallevo.sdk.DriveResumeInfo
import com.gallevo.sdk.DriveStartInfo
import com.gallevo.sdk.EstimatedDriveInfo
import com.gallevo.sdk.LocationPoint
import com.gallevo.sdk.GallevoShiftDetail
import com.gallevo.sdk.data.Event
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.PartialTrip
import com.gallevo.sdk.data.Trip
import com.gallevo.sdk.database.GallevoSharedPreferences
import org.json.JSONObject
import com.gallevo.sdk.internal.TripUtil.emptyToNull
import com.gallevo.sdk.internal.TripUtil.toInsurancePeriod

internal class SdkCallbackManager : DriveInfoMap {
    private companion object {
        private const val TAG = "SdkCallbackManager"
        /**
         * Extra key under which each broadcast carries its main payload; broadcastSettings uses
         * the same literal for its data flag.
         */
        private const val BUNDLE_KEY_DATA = "data"
    }

    /**
     * The record is queued before the broadcast, with no driver id and with the GPS timestamp when
     * a fix is given, so a replay can rebuild the same DriveStartInfo from stored data points.
     */
    fun broadcastTripStart(context: Context, trip: Trip, gps: GPS?) {
        if (!hasDatabase(context)) {
            return
        }

        // enqueue callback
        queueCallback(
            context,
            trip.timestamp,
            buildTripData(null, gps),
            TripEventType.TRIP_START,
        )

        // broadcast
        val driveStartInfo = buildDriveStartInfo(trip, gps)
        val intent = Intent("com.gallevo.sdk.drive_start")
            .putExtra(BUNDLE_KEY_DATA, driveStartInfo)
        sendBroadcast(context, intent)
    }

    fun broadcastTripEnd(context: Context, timestamp: Long, driverId: String) {
        if (!hasDatabase(context)) {
            return
        }

        val gallevoSDK = GallevoImpl2.getInstance(context) ?: return
        val driveInfo = EstimatedDriveInfo()
        // populateDriveInfo fills driveInfo from the data store for this trip timestamp and
        // reports whether it succeeded.
        val success = GallevoIntents.populateDriveInfo(
            gallevoSDK.dataStore,
            timestamp,
            driveInfo,
        )
        // On failure, any queued end record for this timestamp is removed, so later replays do not
        // retry a trip whose info could not be built.
        if (!success) {
            log(
                "broadcastTripEnd",
                "Skipping driveEnd broadcast for driverId: $driverId and trip timestamp: $timestamp",
            )
            gallevoSDK.dataStore?.callbackQueue?.deleteCallback(
                timestamp,
                TripEventType.TRIP_END,
            )
            return
        }

        // enqueue callback
        val pendingCallback = SdkCallbackRecord(
            timestamp,
            buildTripData(driverId, null),
            TripEventType.TRIP_END,
        )
        // Saved before broadcasting; broadcastPendingCallbacks calls this method again for queued
        // TRIP_END records, which repeats the save.
        gallevoSDK.dataStore?.callbackQueue?.saveCallback(pendingCallback)
        // The receiver gets only the timestamp and driver id, so the full EstimatedDriveInfo is
        // kept here under timestamp, driver id and event type.
        DriveInfoMap.DriveInfoStore.putDriveInfo(
            timestamp,
            driverId,
            TripEventType.TRIP_END,
            driveInfo,
        )

        // broadcast
        val intent = Intent("com.gallevo.sdk.drive_end")
            .putExtra(BUNDLE_KEY_DATA, timestamp)
            .putExtra(
                "driver_id",
                driverId,
            )
        sendBroadcast(context, intent)
    }

    /**
     * Works like broadcastTripEnd for the analyzed event: it fills an AnalyzedDriveInfo and uses
     * TRIP_ANALYZED for both the queue record and the drive info entry.
     */
    fun broadcastTripAnalyzed(context: Context, timestamp: Long, driverId: String) {
        if (!hasDatabase(context)) {
            return
        }

        val gallevoSDK = GallevoImpl2.getInstance(context) ?: return
        val driveInfo = AnalyzedDriveInfo()
        val success = GallevoIntents.populateDriveInfo(
            gallevoSDK.dataStore,
            timestamp,
            driveInfo,
        )
        if (!success) {
            log(
                "broadcastTripAnalyzed",
                "Skipping driveAnalyzed broadcast for driverId: $driverId and " +
                    "trip timestamp: $timestamp",
            )
            gallevoSDK.dataStore?.callbackQueue?.deleteCallback(
                timestamp,
                TripEventType.TRIP_ANALYZED,
            )
            return
        }

        // enqueue callback
        val pendingCallback = SdkCallbackRecord(
            timestamp,
            buildTripData(driverId, null),
            TripEventType.TRIP_ANALYZED,
        )
        gallevoSDK.dataStore?.callbackQueue?.saveCallback(pendingCallback)
        DriveInfoMap.DriveInfoStore.putDriveInfo(
            timestamp,
            driverId,
            TripEventType.TRIP_ANALYZED,
            driveInfo,
        )

        // broadcast
        val intent = Intent("com.gallevo.sdk.drive_analyzed")
            .putExtra(BUNDLE_KEY_DATA, timestamp)
            .putExtra(
                "driver_id",
                driverId,
            )
        sendBroadcast(context, intent)
    }

    /**
     * The stored app intent service class is the gate for every broadcast here; without it nothing
     * is queued or sent.
     */
    private fun hasDatabase(context: Context): Boolean {
        return GallevoSharedPreferences.getInstance(context).getAppIntentService() != null
    }

    /**
     * Not written to the callback queue, so broadcastPendingCallbacks never resends it; the gap
     * bounds come from the resume event's start and end timestamps.
     */
    fun broadcastDriveResume(context: Context, trip: Trip, resumeEvent: Event) {
        if (!hasDatabase(context)) {
            return
        }

        val driveResumeInfo = DriveResumeInfo()
        driveResumeInfo.driveId = trip.timestamp.toString()
        driveResumeInfo.startTimeMillis = trip.timestamp
        driveResumeInfo.trackingId = emptyToNull(trip.trackingId)
        driveResumeInfo.sessionId = emptyToNull(trip.sessionId)
        driveResumeInfo.driveGapStartTimestampMillis = resumeEvent.timestamp
        driveResumeInfo.driveGapEndTimestampMillis = resumeEvent.timestampEnd
        driveResumeInfo.insurancePeriod = toInsurancePeriod(trip.insurancePeriod)

        val intent = Intent("com.gallevo.sdk.drive_resume")
            .putExtra(BUNDLE_KEY_DATA, driveResumeInfo)
        sendBroadcast(context, intent)
    }

    /**
     * Also sent without queueing; the callback type's value travels as a separate extra beside the
     * AccidentInfo.
     */
    fun broadcastAccident(
        context: Context,
        accidentInfo: AccidentInfo,
        collisionCallbackType: CallbackType,
    ) {
        if (!hasDatabase(context)) {
            return
        }

        val intent = Intent("com.gallevo.sdk.accident")
            .putExtra(BUNDLE_KEY_DATA, accidentInfo)
            .putExtra(
                "accident_callback_key",
                collisionCallbackType.value,
            )
        sendBroadcast(context, intent)
    }

    fun broadcastBusinessHoursChanged(
        context: Context,
        gallevoShiftDetail: GallevoShiftDetail,
    ) {
        if (!hasDatabase(context)) {
            return
        }

        // Queued with timestamp -1, so it sorts ahead of any record with a non-negative timestamp;
        // on replay the schedule is read again from preferences rather than from the record.
        queueCallback(
            context,
            -1L,
            "",
            TripEventType.BUSINESS_HOURS_CHANGED,
        )
        val intent = Intent("com.gallevo.sdk.refresh_business_hours")
            .putExtra(BUNDLE_KEY_DATA, gallevoShiftDetail)
        sendBroadcast(context, intent)
    }

    fun broadcastSettings(context: Context, data: Boolean, warning: Boolean) {
        if (!hasDatabase(context)) {
            return
        }

        // Carries two flags only, and this event is never queued.
        val intent = Intent("com.gallevo.sdk.settings")
            .putExtra("data", data)
            .putExtra("warning", warning)
        sendBroadcast(context, intent)
    }

    /**
     * Silently does nothing when GallevoImpl2 or its data store is unavailable.
     */
    private fun queueCallback(
        context: Context,
        timestamp: Long,
        data: String,
        type: TripEventType,
    ) {
        GallevoImpl2.getInstance(context)?.dataStore?.callbackQueue?.saveCallback(
            SdkCallbackRecord(timestamp, data, type),
        )
    }

    /**
     * Reloads every queued record and dispatches it by type. End, analyzed and business-hours
     * records go back through their broadcast methods, which rebuild and requeue them. Start
     * records are rebuilt here from stored data points.
     */
    fun broadcastPendingCallbacks(context: Context?) {
        context ?: return

        if (!hasDatabase(context)) {
            return
        }

        // load pending callbacks
        val analyticsHub = GallevoImpl2.getInstance(context) ?: return
        // Unlike the other methods, a missing data store here throws a NullPointerException
        // instead of returning.
        val pendingCallbackQueue = analyticsHub.dataStore!!.callbackQueue
        // sort pending callbacks based on timestamp, followed by callback type
        val pendingCallbackList = pendingCallbackQueue.loadCallbacks()
            .sortedWith(compareBy<SdkCallbackRecord>({ it.timestamp }, { it.type.value }))
        // Records are visited oldest timestamp first, and records that share a timestamp are
        // visited in ascending type value.
        for (pendingCallback in pendingCallbackList) {
            log(
                "broadcastPendingCallbacks",
                "broadcasting pending callback: Type: " +
                    "${pendingCallback.type}, id: ${pendingCallback.timestamp}",
            )

            when (pendingCallback.type) {
                TripEventType.TRIP_START -> {
                    val data = JSONObject(pendingCallback.data)
                    // The trip is looked up as a PartialTrip by the record's timestamp; when it is
                    // missing, no DriveStartInfo is built and the record is deleted below.
                    val trip = GallevoImpl2.peekInstance()!!.dataStore!!
                        .getDataPoint(PartialTrip::class.java, pendingCallback.timestamp)
                    val driveStartInfo: DriveStartInfo? = trip?.let {
                        // buildTripData stored gps_timestamp as a number; it is read back as a
                        // string and converted with toLong to look up the GPS point, and a missing
                        // point only leaves startLocation unset.
                        val gps: GPS? = if (data.has("gps_timestamp")) {
                            val timestamp = data.getString("gps_timestamp")
                            GallevoImpl2.peekInstance()!!.dataStore!!
                                .getDataPoint(GPS::class.java, timestamp.toLong())
                        } else {
                            null
                        }
                        buildDriveStartInfo(it, gps)
                    }
                    val intent: Intent? = driveStartInfo?.let {
                        Intent("com.gallevo.sdk.drive_start")
                            .putExtra(BUNDLE_KEY_DATA, it)
                    }
                    if (intent == null) {
                        // no callback to broadcast.
                        // delete pending callback.
                        log(
                            "broadcastPendingCallbacks",
                            "failed to build intent, skipping broadcast",
                        )
                        pendingCallbackQueue.deleteCallback(
                            pendingCallback.timestamp,
                            pendingCallback.type,
                        )
                        continue
                    }
                    sendBroadcast(context, intent)
                }

                TripEventType.TRIP_END -> {
                    val timestamp = pendingCallback.timestamp
                    val data = JSONObject(pendingCallback.data)
                    // getString throws a JSONException when driver_id is absent, and that
                    // exception leaves the whole loop.
                    val driverId = data.getString("driver_id")
                    broadcastTripEnd(context, timestamp, driverId)
                }

                TripEventType.TRIP_ANALYZED -> {
                    val timestamp = pendingCallback.timestamp
                    val data = JSONObject(pendingCallback.data)
                    val driverId = data.getString("driver_id")
                    broadcastTripAnalyzed(context, timestamp, driverId)
                }

                TripEventType.ACCIDENT -> {
                    // pending accident callbacks are dropped, not re-broadcast
                    pendingCallbackQueue.deleteCallback(
                        pendingCallback.timestamp,
                        TripEventType.ACCIDENT,
                    )
                }

                TripEventType.BUSINESS_HOURS_CHANGED -> {
                    val gallevoSharedPreferences =
                        GallevoSharedPreferences.getInstance(context)
                    val businessHoursSchedule =
                        gallevoSharedPreferences.getBusinessHoursScheduleJson()
                    // With no stored schedule the record is left untouched and nothing is sent.
                    if (businessHoursSchedule != null) {
                        val shiftDetail = businessHoursSchedule.let(
                            BusinessHoursParser::parseShiftDetail,
                        )
                        // This requeues the event with timestamp -1 and then broadcasts the parsed
                        // shift detail.
                        broadcastBusinessHoursChanged(context, shiftDetail)
                    }
                }

                else -> Unit
            }
        }
    }

    private fun sendBroadcast(context: Context, intent: Intent?) {
        intent ?: return // this shouldn't happen

        // we expect an intent service, we wouldn't get here if we didn't have it
        val className = GallevoSharedPreferences.getInstance(context).getAppIntentService() ?: return
        val appIntentService = className
        // setClass makes the broadcast explicit, so it is delivered only to the stored class and
        // not to every receiver of the action.
        intent.setClass(context, appIntentService)
        context.sendBroadcast(intent)
    }

    /**
     * driveId is the trip timestamp as text, so 12345 becomes "12345". Empty tracking and session
     * ids become null, and the start location is set from the smoothed coordinates only when a GPS
     * fix is given.
     */
    private fun buildDriveStartInfo(trip: Trip, gps: GPS?): DriveStartInfo {
        val driveStartInfo = DriveStartInfo()
        driveStartInfo.driveId = trip.timestamp.toString()
        driveStartInfo.startTimeMillis = trip.timestamp
        driveStartInfo.trackingId = emptyToNull(trip.trackingId)
        driveStartInfo.sessionId = emptyToNull(trip.sessionId)
        driveStartInfo.insurancePeriod = toInsurancePeriod(trip.insurancePeriod)

        gps?.let {
            driveStartInfo.startLocation =
                LocationPoint(it.smoothedLatitude, it.smoothedLongitude)
        }

        return driveStartInfo
    }

    /**
     * Example: driverId "d1" with no GPS gives {"driver_id":"d1"}; no driver id with a GPS point
     * gives only gps_timestamp, which is the shape TRIP_START records use.
     */
    private fun buildTripData(driverId: String?, gps: GPS?): String {
        val data = JSONObject()
        driverId?.let {
            data.put("driver_id", it)
        }
        gps?.let {
            data.put("gps_timestamp", it.timestamp)
        }
        return data.toString()
    }

    /**
     * All messages go through GallevoLogger under this class's tag, along with the calling
     * method's name.
     */
    private fun log(functionName: String, message: String) {
        GallevoLogger.debugTagged(TAG, functionName, message)
    }
}
