package com.lansalor.safe.map

/**
 * This enum defines the different types of markers which can be rendered on the map.
 *
 * Use this enum to distinguish between different types of markers which are to be rendered on the
 * map.
 */
enum class MarkerType {
    /**
     * Only FAMILY_MEMBER and GEOFENCE have a MarkerData subclass here.
     */
    FAMILY_MEMBER,
    GEOFENCE,
    CRIME,
    OFFENDER,
    AED
}
