package com.gallevo.sdk.internal

/**
 * A detected physical activity type together with its confidence.
 */
internal class PhysicalActivity(
    val type: ActivityType,
    val confidence: Int) {
    /**
     * Each value matches the GMS code that fromGMS maps to it, and fromHMS maps the HMS code
     * (value + 100) to it. The value 6 is never used, so both mappings return null for 6 or 106.
     */
    enum class ActivityType(
        val value: Int) {
        VEHICLE(0),
        BICYCLE(1),
        FOOT(2),
        STILL(3),
        UNKNOWN(4),
        TILTING(5),
        WALKING(7),
        RUNNING(8);

        companion object {

            /**
             * Converts a GMS activity to ActivityType. Returns null if type not supported.
             *
             * @param value the gms type
             * @return ActivityType or null if not supported
             */
            @JvmStatic
            fun fromGMS(value: Int): ActivityType? {
                // Inputs with no listed mapping, such as 6 or a negative code, return null instead
                // of UNKNOWN, so callers can tell an unsupported code apart from a reported
                // unknown activity.
                return when (value) {
                    0 -> VEHICLE
                    1 -> BICYCLE
                    2 -> FOOT
                    3 -> STILL
                    4 -> UNKNOWN
                    5 -> TILTING
                    7 -> WALKING
                    8 -> RUNNING
                    else -> null
                }
            }

            /**
             * Converts a HMS activity to ActivityType. Returns null if type not supported.
             *
             * @param value the hms type
             * @return ActivityType or null if not supported
             */
            @JvmStatic
            fun fromHMS(value: Int): ActivityType? {
                // HMS codes are the GMS codes offset by 100, for example 107 gives WALKING just as
                // 7 does.
                return when (value) {
                    100 -> VEHICLE
                    101 -> BICYCLE
                    102 -> FOOT
                    103 -> STILL
                    104 -> UNKNOWN
                    105 -> TILTING
                    107 -> WALKING
                    108 -> RUNNING
                    else -> null
                }
            }
        }
    }

    override fun toString(): String {
        return "PhysicalActivity(type=$type, confidence=$confidence)"
    }

    /**
     * Two activities are equal only when both type and confidence match, so the same type at a
     * different confidence counts as a different activity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhysicalActivity) return false

        if (type != other.type) return false
        if (confidence != other.confidence) return false

        return true
    }

    /**
     * Built from the same two fields that equals compares, so equal activities always hash alike.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + confidence.hashCode()
        return result
    }
}
