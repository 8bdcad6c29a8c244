/*
 * Defines alarm categories backed by integer codes 0 to 3, with lookups from a code or a
 * ServiceType.
 */
package com.lansalor.domain.usecases.alarms

const val POLICE_TYPE = 0
const val FIRE_TYPE = 1
const val MEDICAL_TYPE = 2
const val PERSONAL_TYPE = 3

enum class AlarmType(val value: Int) {
    POLICE(POLICE_TYPE),
    FIRE(FIRE_TYPE),
    MEDICAL(MEDICAL_TYPE),
    PERSONAL(PERSONAL_TYPE);


    companion object {
        /**
         * Any code outside 0..3, e.g. 4 or -1, gives null, while from(x.value) returns x for every
         * entry.
         */
        fun from(type: Int): AlarmType? = when (type) {
            POLICE_TYPE -> POLICE
            FIRE_TYPE -> FIRE
            MEDICAL_TYPE -> MEDICAL
            PERSONAL_TYPE -> PERSONAL
            else -> null
        }

        /**
         * ServiceType.UNKNOWN maps to PERSONAL, so this overload always returns a non-null type.
         */
        fun from(serviceType: ServiceType): AlarmType = when (serviceType) {
            ServiceType.POLICE -> POLICE
            ServiceType.MEDICAL -> MEDICAL
            ServiceType.FIRE -> FIRE
            ServiceType.UNKNOWN -> PERSONAL
        }
    }
}
