/*
 * Turns the widget on or off; it suspends, so it must be called from a coroutine.
 */
package com.lansalor.domain.actions.widgets

interface WidgetManagerActions {

    suspend fun setWidgetState(enabled: Boolean)

}
