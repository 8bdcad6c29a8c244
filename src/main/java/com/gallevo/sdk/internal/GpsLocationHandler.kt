package com.gallevo.sdk.internal

import android.location.Location
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.dataprovider.LocationHandler
import java.util.Locale

/**
 * Feeds raw fixes into a GpsBuffer and logs each sample it emits, forwarding to the data store only
 * the samples the buffer keeps.
 */
internal class GpsLocationHandler(dataStore: DataStore) : LocationHandler {
    private val buffer: GpsSpeedTracker

    companion object {
        private fun logAndStore(
            dataStore: DataStore,
            rawSample: RawLocation,
            isSmoothed: Boolean
        ) {
            val gpsSample = GpsUtils.fromSmoothedSample(rawSample)
            val messageFormat = "ts=%d, rSpeed=%f, estSpeed=%f"
            val locale = Locale.US
            GallevoLogger.verbose(
                "HmsLocationUpdateManager\$Companion\$createLowFreqManager\$locationHandler\$1",
                "estimatedSpeedTrackerStreaming\$lambda-0",
                String.format(
                    locale,
                    messageFormat,
                    gpsSample.timestamp,
                    gpsSample.rawSpeed,
                    gpsSample.estimatedSpeed
                )
            )
            // Only samples the buffer flags as kept are stored; rejected samples are logged only.
            if (isSmoothed) {
                dataStore.addDataPoint(gpsSample)
            }
        }
    }

    init {
        this.buffer = GpsSpeedTracker { rawSample, isSmoothed ->
            logAndStore(
                dataStore,
                rawSample,
                isSmoothed
            )
        }
    }

    override fun handleStop() {
        // Resets the buffer windows on stop, so fixes from before a stop are not combined with
        // fixes after a restart.
        buffer.initWindows()
    }

    override fun processLocation(location: Location) {
        // Stamps each fix with the local receive time, which can differ from the fix's own
        // timestamp.
        val gpsSample = GPS.Builder(GpsUtils.fromLocation(location)).setReceivedAtTimestamp(
            Clock.currentTimeMillis()
        ).build()
        buffer.addFix(gpsSample)
    }
}
