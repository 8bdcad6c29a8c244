/*
 * Records two delays for each collision callback: how long after the event the callback started,
 * and how long the app spent inside it. It keeps them as JSON arrays in a file in the SDK
 * directory. The constructor loads the file or creates it. handleIntent appends to the in-memory
 * dataJson and rewrites the whole file. flushMetrics returns what was stored and resets both
 * memory and file to an empty object. dataJson is the state that every path shares, and the init
 * block sets it before any other method can run.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject

internal class CollisionCallbackLatencyMetricGenerator(private val context: Context) : MetricGenerator() {
    /**
     * Holds the full metric set; each write replaces the file with its serialized form rather than
     * appending.
     */
    private lateinit var dataJson: JSONObject

    init {
        // Load the saved metrics, or start a new metric file if none exists
        val sdkDirectory: File = context.getSdkDirectory()
        val file = File(sdkDirectory, "gallevo_collision_callback_delay")
        if (!file.exists()) {
            // writeToFile assigns dataJson before it tries to write, so the lateinit field is set
            // even when the write fails.
            writeToFile()
        } else {
            // If readJsonFile returns null, memory starts from an empty object, and the file keeps
            // its old content until the next recorded event rewrites it.
            dataJson = SdkFileUtil.readJsonFile(
                context,
                "gallevo_collision_callback_delay"
            ) ?: JSONObject()
        }
    }

    override fun getMetricType(): MetricType = MetricType.CollisionCallbackLatency
    override fun getSupportedActions(): List<String> = listOf("collision_latency_callback_event")

    override fun deleteMetricFile() {
        val sdkDirectory: File = context.getSdkDirectory()
        val file = File(sdkDirectory, "gallevo_collision_callback_delay")
        if (!file.delete()) {
            GallevoLogger.warn(
                "CollisionCallbackLatencyMetricGenerator",
                "deleteMetricFile",
                "Unable to delete file: " + file.name
            )
        }
    }

    private fun writeToFile() {
        dataJson = JSONObject()
        try {
            SdkFileUtil.writeFile(
                context,
                "gallevo_collision_callback_delay",
                dataJson.toString().toByteArray()
            )
        } catch (e: FileNotFoundException) {
            GallevoLogger.debugTagged(
                "CollisionCallbackLatencyMetricGenerator",
                "writeToFile",
                "Error opening metric file: " + e.message
            )
        } catch (e: IOException) {
            GallevoLogger.debugTagged(
                "CollisionCallbackLatencyMetricGenerator",
                "writeToFile",
                "Unable to close metric output stream: " + e.message
            )
        }
    }

    override fun flushMetrics(): JSONObject? {
        val returnObject = SdkFileUtil.readJsonFile(
            context, "gallevo_collision_callback_delay"
        )
        // Reads first and resets second, so the returned object holds everything recorded since
        // the previous flush; it is null when readJsonFile gives null.
        writeToFile()
        return returnObject
    }

    override fun handleIntent(intent: Intent) {
        when (intent.action) {
            "collision_latency_callback_event" -> {
                // Reading from intent
                val callbackStartTimestamp = intent.getLongExtra(
                    "callback_start_timestamp", -1L
                )
                val endTimestamp = intent
                    .getLongExtra(
                        "callback_end_timestamp",
                        -1L
                    )
                // A missing callback_type extra defaults to -1, which becomes UNKNOWN and is
                // dropped below.
                val intentCallbackType = CallbackType.getCallbackType(
                    intent.getIntExtra(
                        "callback_type", -1
                    )
                )
                val eventTimestamp =
                    intent.getLongExtra("event_timestamp", -1L)
                // Missing timestamps default to -1 and still enter the subtraction. For example,
                // event 1000, start 1250 and end 1300 give a collision delay of 250 and an app
                // delay of 50.
                val collisionProcessingDelay =
                    (callbackStartTimestamp - eventTimestamp)
                val appProcessingDelay = (endTimestamp - callbackStartTimestamp)
                when (intentCallbackType) {
                    CallbackType.FIRST -> recordDelays(
                        "intermediate_callback_delay",
                        "intermediate_callback_app_processing_delay",
                        collisionProcessingDelay,
                        appProcessingDelay
                    )

                    // SECOND and THIRD share the final keys, so their samples are pooled in one
                    // pair of arrays.
                    CallbackType.SECOND, CallbackType.THIRD -> recordDelays(
                        "final_callback_delay",
                        "final_callback_app_processing_delay",
                        collisionProcessingDelay,
                        appProcessingDelay
                    )

                    // Returns before the write, so an unknown callback leaves both memory and file
                    // unchanged.
                    CallbackType.UNKNOWN -> return
                }
                // This write has no try block, unlike writeToFile, so anything writeFile throws
                // reaches the caller of handleIntent.
                SdkFileUtil.writeFile(
                    context,
                    "gallevo_collision_callback_delay",
                    dataJson.toString().toByteArray()
                )
            }
        }
    }

    /**
     * Appends one sample to each of two parallel arrays, so index i in both arrays belongs to the
     * same callback.
     */
    private fun recordDelays(
        callbackType: String, appProcessingDelayKey: String,
        delay: Long, appProcessingDelay: Long
    ) {
        // Only the first key is checked, because both arrays are always created together.
        // JSONArray.put returns the same array, so putting it back stores the same instance.
        if (dataJson.has(callbackType)) {
            dataJson.put(
                callbackType,
                dataJson.getJSONArray(callbackType).put(delay)
            )
            dataJson.put(
                appProcessingDelayKey,
                dataJson.getJSONArray(appProcessingDelayKey).put(appProcessingDelay)
            )
        } else {
            // The first sample of a category creates both arrays at once.
            dataJson.put(callbackType, JSONArray().put(delay))
            dataJson.put(appProcessingDelayKey, JSONArray().put(appProcessingDelay))
        }
    }
}
