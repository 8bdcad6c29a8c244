/*
 * Feeds high-frequency GPS points into a TripProcessor that is given stop sign data for each
 * whole-degree cell the points enter. Points that arrive before the processor exists are buffered,
 * then replayed after the first successful grid load. Each grid load's callback either adds that
 * cell's decrypted data or shuts the detector down. Shutdown stops the trip, closes the processor
 * and clears the `enabled` flag, after which every later point is ignored.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.HighFreqGps
import com.gallevo.sdk.data.Motion
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.manager.TripProcessor

internal class StopSignViolationDetector(
    private val context: Context,
    private val driverId: String,
    private val scheduler: TaskScheduler,
    dataStore: DataStore,
    timestamp: Long,
    replay: Boolean
) : DataDetector(dataStore, timestamp, replay) {

  private var tripProcessor: TripProcessor? = null
  // Holds points received before the trip processor exists
  private val gpsBuffer: DataPointBuffer<HighFreqGps> =
      DataPointBuffer(120, HighFreqGps::class.java)
  /**
   * One entry per requested cell; an entry is removed when its load reports false, so a later
   * point in that cell requests it again.
   */
  private val grids = mutableListOf<StopSignsGrid>()
  private var enabled = true

  override fun onGps(gps: GPS) {}

  override fun onMotion(point: Motion) {}

  override fun onHighFreqGps(highFreqGps: HighFreqGps) {
    if (!enabled) return
    tripProcessor?.processHighFreqGps(highFreqGps) ?: gpsBuffer.add(highFreqGps)
    // Stop sign data is fetched once per whole-degree latitude/longitude cell
    if (grids.none { it.latCell == Math.floor(highFreqGps.latitude).toLong() && it.lonCell == Math.floor(highFreqGps.longitude).toLong() }) {
      val stopSignGrid = StopSignsGrid(highFreqGps, driverId)
      grids.add(stopSignGrid)
      val gallevoConfiguration =
          GallevoSharedPreferences.getInstance(context).getGallevoConfiguration()!!
      stopSignGrid.load(context, DataStore.current()!!.stopSignStore, scheduler,
          gallevoConfiguration.sdkKey) { enabled ->
        if (enabled) {
          // The detector may have shut down while the fetch was pending.
          if (!this.enabled || stopSignGrid.blob == null) {
            logStatus("stop sign violation detector not enabled or failed to fetch blob")
            onTimestamp(Clock.currentTimeMillis())
          } else {
            // The processor is created only on the first successful load; later cells just add
            // their data to it.
            tripProcessor =
                tripProcessor ?: TripProcessor.create(dataStore, scheduler, context).apply {
                  registerDetectorInfo(cdetectorlibJNI.s7acb02f(), timestamp, active)
                  startTrip(timestamp, TripStartReason.Auto, null, false, false, false)
                  logStatus("Stop sign detector started")
                }
            val blob = stopSignGrid.getDecryptedBlob()
            tripProcessor?.addGisData(blob.toByteArray(Charsets.UTF_8))
            logStatus("Stop sign data added for grid")
            for (gps in gpsBuffer.getDataPoints()) {
              tripProcessor?.processHighFreqGps(gps)
            }
          }
          // Runs on both branches, so buffered points are dropped even when the detector shuts
          // down.
          gpsBuffer.clear()
        } else {
          grids.remove(stopSignGrid)
        }
      }
    }
  }

  override fun onTimestamp(timestamp: Long) {
    tripProcessor?.stopTrip(timestamp, null, DriveEndReason.DriveTimeout)
    tripProcessor?.close()
    tripProcessor = null
    enabled = false
    grids.clear()
  }

  private fun logStatus(message: String) {
    GallevoLogger.debugTagged("StopSignViolationDetector", "onGridFetch", message)
  }
}
