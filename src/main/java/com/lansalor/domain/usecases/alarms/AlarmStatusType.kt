/*
 * Maps alarm status strings onto a fixed set of statuses, each carrying a display label.
 */
package com.lansalor.domain.usecases.alarms

enum class AlarmStatusType(val statusFriendlyName: String) {
    UNKNOWN("Unknown status"),
    INITIATED("Alarm initiated."),
    ACTIVE("Active"),
    PSAP_CONTACTED("PSAP Contacted"),
    CANCELED("Canceled"),
    CLOSE("Closed");

    companion object {
        /**
         * Matching is exact and case-sensitive, so text such as "active" or "CLOSED" falls to
         * UNKNOWN, as does the string "UNKNOWN" itself.
         */
        fun enumOf(alarmStatusDTO: String): AlarmStatusType {
            return when (alarmStatusDTO) {
                "INITIATED" -> INITIATED
                "PSAP_CONTACTED" -> PSAP_CONTACTED
                "CLOSE" -> CLOSE
                "CANCELED" -> CANCELED
                "ACTIVE" -> ACTIVE
                else -> UNKNOWN
            }
        }
    }
}
