/*
 * Tracking modes with their lowercase status names. enumOf maps "live" and "manual" and treats
 * null or any other string as LIVE.
 */
package com.lansalor.domain.usecases.contacts

enum class TrackingModeType(val statusName: String) {
    LIVE("live"),
    MANUAL("manual");

    companion object {
        fun enumOf(statusName: String?): TrackingModeType = when (statusName) {
            "live" -> LIVE
            "manual" -> MANUAL
            else -> LIVE
        }
    }
}
