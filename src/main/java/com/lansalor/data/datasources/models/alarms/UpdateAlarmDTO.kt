/*
 * Identifies an alarm and user by ID, and carries a location, recording and livestream that
 * default to null when omitted.
 */
package com.lansalor.data.datasources.models.alarms

/**
 * Location and recording are var, so they can be set after construction, while livestream cannot.
 */
data class UpdateAlarmDTO(val alarmId: String,
                                   val userId: String,
                                   var alarmLocation: AlarmLocationDTO? = null,
                                   var recording: AlarmRecordingDTO? = null,
                                   val livestream: AlarmLivestreamDTO? = null)
