package com.lansalor.commonaccount.Model.VoicePIN

/**
 * State of the voice assistant PIN as PreferenceManager stores it (getVoiceVerificationPIN):
 * 0 not set, 1 enabled, 2 disabled, 3 unknown (nothing stored yet), 4 a delete is under way.
 */
enum class VoicePinValue(val value: Int) {
    NOT_SET(0),
    ENABLED(1),
    DISABLED(2),
    UNKNOWN(3),
    DELETING(4);

    companion object {
        /**
         * Any stored number outside 0–4 maps to UNKNOWN; for example, 7 gives UNKNOWN.
         */
        fun fromValue(value: Int): VoicePinValue = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
