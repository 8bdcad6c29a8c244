/*
 * Turns trigger type strings into enum values whose friendlyName repeats the matched text.
 */
package com.lansalor.domain.usecases.alarms

enum class AlarmTriggeredType(val friendlyName: String) {
    UNKNOWN("Unknown"),
    PERSON("PERSON"),
    CRASH("CRASH"),
    PANIC("PANIC");

    companion object {
        /**
         * Unmatched or lowercase input, e.g. "panic", yields UNKNOWN, whose friendlyName is
         * "Unknown" rather than upper case.
         */
        fun enumOf(alarmTriggerTypeDTO: String): AlarmTriggeredType {
            return when (alarmTriggerTypeDTO) {
                "PERSON" -> PERSON
                "CRASH" -> CRASH
                "PANIC" -> PANIC
                else -> UNKNOWN
            }
        }
    }
}
