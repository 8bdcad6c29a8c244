/*
 * Maps integer result codes 0 to 3 to named responses, and getResponseByValue folds every other
 * value, including -1, into UNKNOWN_ERROR.
 */
package com.lansalor.ble.domain.entities

enum class CommandResponse(val commandResult: Int) {
    RESULT_OK(0),
    FORMAT_ERROR(1),
    OPCODE_ERROR(2),
    COMMAND_ERROR(3),
    UNKNOWN_ERROR(-1);

    companion object {
        fun getResponseByValue(value: Int) = when (value) {
            0 -> RESULT_OK
            1 -> FORMAT_ERROR
            2 -> OPCODE_ERROR
            3 -> COMMAND_ERROR
            else -> UNKNOWN_ERROR
        }
    }
}
