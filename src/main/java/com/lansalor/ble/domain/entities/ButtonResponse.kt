/*
 * Maps integer command results from the button to named responses.
 */
package com.lansalor.ble.domain.entities

enum class ButtonResponse(val commandResult: Int) {

    RETURN_ACK(0),
    SHORT_PRESS(1),
    LONG_PRESS(2),
    LONG_PRESS_RELEASE(3),
    UNKNOWN_ERROR(-1);

    companion object {
        /**
         * Any value outside 0 to 3, such as 7, returns UNKNOWN_ERROR.
         */
        fun getResponseByValue(value: Int): ButtonResponse {
            return when (value) {
                0 -> RETURN_ACK
                1 -> SHORT_PRESS
                2 -> LONG_PRESS
                3 -> LONG_PRESS_RELEASE
                else -> UNKNOWN_ERROR
            }
        }
    }
}
