/*
 * Bundles one alarm request: user, location, trigger source and app version, where service types
 * and delay may be null.
 */
package com.lansalor.data.datasources.models.alarms

data class AlarmRequestDTO(
    val userId: String,
    val alarmLocation: AlarmLocationDTO,
    val serviceTypes: Array<String>?,
    val triggeredBy: String,
    val triggeredById: String,
    val delay: Int?,
    val mobileAppVersion: String
)
