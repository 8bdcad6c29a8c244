package com.gallevo.sdk.internal

/**
 * Writes the SDK's named metrics into its log, which is saved to the log files and uploaded with
 * them.
 */
class MetricLogger {
  fun logMetric(name: String, value: Long, timestamp: Long) {
    GallevoLogger.info("MetricLogger", "logMetric", "%s=%d at %d", name, value, timestamp)
  }
}
