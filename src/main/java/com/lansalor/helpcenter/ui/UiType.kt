/*
 * Maps the numeric UI version values 3 and 4 to enum constants.
 */
package com.lansalor.helpcenter.ui

enum class UiType(val value: Int) {
    UX3(3),
    UX4(4);

    companion object {
        fun fromValue(value: Int): UiType {
            // first throws NoSuchElementException for any other value, such as 5.
            return values().first { it.value == value }
        }
    }
}
