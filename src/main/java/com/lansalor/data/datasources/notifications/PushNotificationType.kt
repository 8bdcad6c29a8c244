/*
 * Lists the push message types the app understands, each paired with the exact type string carried
 * in the payload, and converts a raw string back to its constant.
 */
package com.lansalor.data.datasources.notifications

enum class PushNotificationType(val type: String) {
    UNKNOWN("unknown"),
    ALERT_FAMILY_INVITE("alertFamilyInvite"),
    ALERT_MEMBER_LEFT("alertMemberLeftFamily"),
    ALERT_MEMBER_JOINED("alertFamilyInviteAccepted"),
    ALERT_REQUEST_CHECK_IN("alertCheckInRequest"),
    ALERT_MEMBER_ARRIVED_OR_LEFT_LOCATION("alertMemberArrivedAtLocation"),
    ALERT_MEMBER_CHECKED_IN("alertMemberCheckedAtLocation"),
    GEOFENCE_UPDATE("geoFenceUpdate"),
    LOCATION_REQUEST("locationRequest"),
    MEMBER_LOCATION_UPDATE("memberLocationUpdate"),
    ALARM_CREATED_PSFM("alertAlarmCreatedPSFM"),
    ALARM_CANCELLED_PSFM("alertAlarmCancelledPSFM"),
    ALARM_CANCELLED_BEAPI("alertAlarmCancelledCreatorSilent"),
    ALARM_CANCELLED_NOONLIGHT("alertAlarmClosedCreatorSilent");

    companion object {

        /**
         * Matching is exact and case-sensitive. For example, "geoFenceUpdate" gives
         * GEOFENCE_UPDATE, but "GeoFenceUpdate" falls to UNKNOWN. A new constant also needs a line
         * here, or its string will resolve to UNKNOWN.
         */
        fun enumOf(alarmTriggerTypeDTO: String): PushNotificationType {
            return when (alarmTriggerTypeDTO) {
                ALERT_FAMILY_INVITE.type -> ALERT_FAMILY_INVITE
                ALERT_REQUEST_CHECK_IN.type -> ALERT_REQUEST_CHECK_IN
                ALERT_MEMBER_LEFT.type -> ALERT_MEMBER_LEFT
                ALERT_MEMBER_JOINED.type -> ALERT_MEMBER_JOINED
                ALERT_MEMBER_ARRIVED_OR_LEFT_LOCATION.type -> ALERT_MEMBER_ARRIVED_OR_LEFT_LOCATION
                ALERT_MEMBER_CHECKED_IN.type -> ALERT_MEMBER_CHECKED_IN
                GEOFENCE_UPDATE.type -> GEOFENCE_UPDATE
                LOCATION_REQUEST.type -> LOCATION_REQUEST
                MEMBER_LOCATION_UPDATE.type -> MEMBER_LOCATION_UPDATE
                ALARM_CREATED_PSFM.type -> ALARM_CREATED_PSFM
                ALARM_CANCELLED_PSFM.type -> ALARM_CANCELLED_PSFM
                ALARM_CANCELLED_BEAPI.type -> ALARM_CANCELLED_BEAPI
                ALARM_CANCELLED_NOONLIGHT.type -> ALARM_CANCELLED_NOONLIGHT
                else -> UNKNOWN
            }
        }
    }
}
