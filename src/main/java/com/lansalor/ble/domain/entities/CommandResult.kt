/*
 * Splits decoded command results into two sealed families, standard results and button events.
 * Each family turns an integer code into a result through its own from function, so callers can
 * branch exhaustively with when.
 */
package com.lansalor.ble.domain.entities

sealed interface CommandResult {
    sealed class StandardCommandResult(val result: Int) : CommandResult {
        object ResultOK : StandardCommandResult(0)
        object FormatError : StandardCommandResult(1)
        object OpCodeError : StandardCommandResult(2)
        object CommandError : StandardCommandResult(3)
        object UnknownError : StandardCommandResult(-1)

        companion object {
            /**
             * Codes outside 0 to 3 map to UnknownError, so 7 yields UnknownError, whose stored
             * result is -1.
             */
            fun from(code: Int) = when (code) {
                0 -> ResultOK
                1 -> FormatError
                2 -> OpCodeError
                3 -> CommandError
                else -> UnknownError
            }
        }
    }

    sealed class ButtonCommandResult(val code: Int) : CommandResult {
        object ReturnACK : ButtonCommandResult(0)
        object ShortPress : ButtonCommandResult(1)
        object LongPress : ButtonCommandResult(2)
        object LongPressRelease : ButtonCommandResult(3)
        object UnknownError : ButtonCommandResult(-1)

        companion object {
            /**
             * Uses the same code range as the standard family, but 0 means an acknowledgement and
             * 1 to 3 mean press events.
             */
            fun from(code: Int) = when (code) {
                0 -> ReturnACK
                1 -> ShortPress
                2 -> LongPress
                3 -> LongPressRelease
                else -> UnknownError
            }
        }
    }
}
