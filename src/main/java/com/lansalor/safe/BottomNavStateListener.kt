/*
 * Listener for bottom navigation state that ignores every value, including null.
 */
package com.lansalor.safe

internal object BottomNavStateListener : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) {}
}
