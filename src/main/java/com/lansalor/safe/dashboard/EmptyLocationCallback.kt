/*
 * A parameterless callback whose invoke has no effect.
 */
package com.lansalor.safe.dashboard

object EmptyLocationCallback : () -> Unit {
    override fun invoke() {
        // No Op
    }
}
