/*
 * Downloads the shift schedule for the configured driver and caches it in shared preferences. When
 * the schedule has changed, it also queues it as a record, ends any business-hours pause and can
 * notify the app. fetchBusinessHours builds the query path from the stored configuration and calls
 * HttpClient. On 200 it deletes any queued business-hours-changed callback, stamps the poll time,
 * compares the body with the stored JSON and parses it into a GallevoShiftDetail. Every other
 * status returns null, with at most a log line, and stored state is left as it was.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.GallevoShiftDetail
import com.gallevo.sdk.data.PauseTrackingInfo
import com.gallevo.sdk.database.GallevoSharedPreferences
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import org.json.JSONObject

object BusinessHoursFetcher {

    @JvmStatic
    fun fetchBusinessHours(context: Context, sendShiftDetails: Boolean): GallevoShiftDetail? {
        val sharedPref = GallevoSharedPreferences.getInstance(context)
        // Throws NullPointerException if no configuration has been stored yet; the sdkKey read a
        // few lines below asserts the same way.
        val userId = sharedPref.getGallevoConfiguration()!!.driverId
        // The driver id is URL-encoded so spaces, ampersands or equals signs in it cannot break
        // the query string.
        val path = String.format("/sdk/v1/shift?user_id=%s",
                URLEncoder.encode(userId, StandardCharsets.UTF_8.name()))
        val response = HttpClient.fetchBusinessHours(context, path,
                sharedPref.getGallevoConfiguration()!!.sdkKey)
        when (response.statusCode) {
            HttpURLConnection.HTTP_OK -> {

                GallevoLogger.debugTagged(
                        "BusinessHoursManager",
            "getBusinessHoursFromServer",
            "Network call to refresh business hours is successful."
        )
                // Delete any pending business-hours-changed callback.
                val timestamp = Clock.currentTimeMillis()
                val callbackDataStore = DataStore.getInstance().callbackQueue
                // Only the first callback of this type is looked up; the delete call below passes
                // -1L and the event type rather than anything taken from the found entry.
                val existingCallback =
                        callbackDataStore.loadCallbacks().find { it.type == TripEventType.BUSINESS_HOURS_CHANGED }
                if (null != existingCallback) {
                    callbackDataStore.deleteCallback(
                            -1L,
                            TripEventType.BUSINESS_HOURS_CHANGED)
                }
                // The poll timestamp is recorded on every successful response, whether or not the
                // schedule turns out to have changed.
                sharedPref.setLastBusinessHoursPollTimestamp(timestamp)

                val businessHoursStr = String(response.body!!, StandardCharsets.UTF_8)
                var shouldNotifyApplication = true
                val businessHours = sharedPref.getBusinessHoursSchedule()
                var shiftDetails: GallevoShiftDetail
                // The body is compared as a raw string with the stored JSON, so any textual
                // difference, such as key order or whitespace, counts as a new schedule.
                if (businessHours == null || sharedPref.getBusinessHoursScheduleJson() != businessHoursStr) {
                    sharedPref.setBusinessHoursSchedule(businessHoursStr)
                    val json = DebugDataBuilder.buildBaseJson(GallevoSharedPreferences.getInstance(
                            context), Clock.currentTimeMillis())
                    json.put("subType", "BusinessHoursData")
                    val businessHoursJson = JSONObject(businessHoursStr)
                    val gallevoImpl = GallevoImpl2.getInstance(context)!!
                    gallevoImpl.tripManager.enqueueRecord("BusinessHoursData", json,
                            businessHoursJson)
                    // A pause caused by business hours is ended as soon as a new schedule arrives.
                    // The paused interval is saved as a PauseTrackingInfo, then both pause
                    // timestamps are set to -1L and the reason to null. getPausedAtTimestamp is
                    // asserted non-null here.
                    if (sharedPref.getPauseReason() === ReportingMode.BusinessHours) {
                        val pauseTimestamp = sharedPref.getPausedAtTimestamp()!!.toLong()
                        val resumedTimestamp = Clock.currentTimeMillis()
                        val pauseReason = sharedPref.getPauseReason()
                        val pausedInfo = PauseTrackingInfo(pauseTimestamp,
                                resumedTimestamp, PauseSource.Auto, pauseReason)
                        DataStore.getInstance().save(pausedInfo)
                        val sharedPreferences = GallevoSharedPreferences.getInstance(context)
                        sharedPreferences.setPausedAtTimestamp(-1L)
                        sharedPreferences.setPausedTillTimestamp(-1L)
                        sharedPreferences.setPauseReason(null)
                    }
                } else {
                    shouldNotifyApplication = false
                }
                // Parsing runs for changed and unchanged bodies alike, so the returned detail
                // always reflects this response.
                shiftDetails = BusinessHoursParser.parseShiftDetail(businessHoursStr)

                GallevoLogger.debugTagged(
                        "BusinessHoursManager",
                "getBusinessHoursFromServer",
                "Fetched Business Hours: $shiftDetails"
            )
                // The app is notified only when the caller asked for it and the stored schedule
                // was actually replaced.
                if (sendShiftDetails && shouldNotifyApplication) {
                    GallevoLogger.debugTagged(
                            "BusinessHoursManager",
                    "getBusinessHoursFromServer",
                    "Broadcasting the updated business hours to the application"
                )
                    SdkDispatcher.dispatchShiftDetail(context, shiftDetails)
                }
                return shiftDetails
            }

            // These codes and the else branch both return null; only these listed codes log the
            // status code first.
            HttpURLConnection.HTTP_NO_CONTENT,
            HttpURLConnection.HTTP_NOT_FOUND,
            HttpURLConnection.HTTP_INTERNAL_ERROR,
            HttpURLConnection.HTTP_BAD_REQUEST,
            HttpURLConnection.HTTP_UNAUTHORIZED -> {

                GallevoLogger.debugTagged(
                        "BusinessHoursManager",
            "getBusinessHoursFromServer",
            "Failed to refresh business hours with the following code: " + response.statusCode + " "
            )
                return null
            }
            else -> return null
        }
    }
}
