/*
 * Map menu choices, where NONE means no button is checked.
 */
package com.lansalor.safe.ui

enum class MapMenuItem {
    NONE,
    AED,
    CRIMES,
    OFFENDERS
}
