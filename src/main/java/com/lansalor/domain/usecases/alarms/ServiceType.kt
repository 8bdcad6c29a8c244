/*
 * Maps service type strings to enum constants, falling back to UNKNOWN for anything unrecognised.
 */
package com.lansalor.domain.usecases.alarms

enum class ServiceType(val serviceName: String) {
    UNKNOWN("Unknown"),
    FIRE("FIRE"),
    POLICE("POLICE"),
    MEDICAL("MEDICAL");

    companion object {
        fun enumOf(serviceTypeDTO: String) : ServiceType {
            // Matching is exact and case-sensitive, so "police" gives UNKNOWN.
            return when(serviceTypeDTO) {
                "POLICE" -> {POLICE}
                "FIRE" -> {FIRE}
                "MEDICAL" -> {MEDICAL}
                else -> {UNKNOWN}
            }
        }
    }

}
