/*
 * Supplies titles for alert notifications. NotificationMapper passes the alert type to mapTitle,
 * which looks the type up in a static table of readable labels. It then returns one fixed string
 * for every input, including types that are not in the table.
 */
package com.lansalor.data.mappers

class AlertMapper {
    /**
     * The table lives in the companion object, so it is built once and shared by all callers. When
     * mapOf receives two equal keys, the later pair wins, so alertServiceDispatched ends up mapped
     * to "Service Dispatched".
     */
    companion object {

        // TODO: Move static strings to resources
        private val alertTypeMap = mapOf(
            "alertFamilyInvite" to "Family Invite User",
            "alertCheckInRequest" to "Check-In Request",
            "alertCheckInResponse" to "Check-In Response",
            "alertFamilyInviteAccepted" to "Family Member Accepted",
            "alertMemberLeftFamily" to "Family Member Left",
            "alertSelfAlarmTriggered" to "Alarm Triggered",
            "alertAlarmTriggered" to "Alarm Triggered",
            "alertServiceDispatched" to "Alarm Dispatched for Family Member",
            "alertAlarmCanceled" to "Alarm Canceled for Family Member",
            "alertAlarmClosed" to "Alarm Closed for Family Member",
            "alertServiceDispatched" to "Service Dispatched",
            "alertMemberArrivedAtLocation" to "Family Member Arrived at Location",
            "alertMemberLeftLocation" to "Family Member Left Location",
            "alertLowBattery" to "Device Battery Level",
            "alertBatteryFull" to "Device Battery Level",
            "geoFenceUpdate" to "Geofence Update",
            "alertAlarmCancelled" to "Alarm cancelled"
        )

        // The title is always the app name, whatever the mapped type title is
        fun mapTitle(type: String): String {
            alertTypeMap[type]?.length
            return "Arlo Safe"
        }
    }
}
