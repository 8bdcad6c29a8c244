/*
 * Lists check-in kinds with their wire names, parses those names back, and picks which kinds apply
 * to a tracking mode.
 */
package com.lansalor.domain.usecases.user.checkin

import com.lansalor.domain.usecases.contacts.TrackingModeType

enum class CheckInType(val typeName: String) {
    UNKNOWN("unknown"),
    DEVICE("device"),
    MANUAL("manual"),
    RESPONSE("response"),
    REQUEST("request"),
    GEOLOCATION("geolocation"),
    REFRESHLOCATION("refreshLocation");

    companion object {
        private val listOfCheckInTypesForLive = listOf(DEVICE, MANUAL, RESPONSE, GEOLOCATION, REFRESHLOCATION)
        private val listOfCheckInTypesForManual = listOf(MANUAL, GEOLOCATION, REQUEST)

        /**
         * Inverse of typeName. Any unmatched string falls to UNKNOWN, including "unknown" itself
         * and a case mismatch such as "Device".
         */
        fun enumOf(typeName : String) = when (typeName) {
            "device" -> DEVICE
            "manual" -> MANUAL
            "refreshLocation" -> REFRESHLOCATION
            "response" -> RESPONSE
            "geolocation" -> GEOLOCATION
            "request" -> REQUEST
            else -> UNKNOWN
        }

        fun listOfCheckInTypesByTrackingMode(mode: TrackingModeType): List<CheckInType> {
            // Only LIVE selects the live list. Every other mode gets the manual list, which
            // includes REQUEST but not DEVICE, RESPONSE or REFRESHLOCATION.
            return if (mode == TrackingModeType.LIVE) listOfCheckInTypesForLive else listOfCheckInTypesForManual
        }
    }
}
