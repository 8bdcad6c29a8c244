/*
 * Groups an alarm ID, user ID and PIN, all of them non-null strings.
 */
package com.lansalor.data.datasources.models.alarms

data class CancelAlarmRequestDTO(val alarmId: String,
                                          val userId: String,
                                          val pin: String)
