/*
 * Adapts a plain function to a LiveData Observer, passing each changed value to it, with equality
 * and hash taken from the wrapped function.
 */
package com.lansalor.safe

import androidx.lifecycle.Observer

internal class LifecycleObserverAdapter(
    private val function: (Any?) -> Unit,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }

    // Adapters wrapping the same function are interchangeable
    override fun equals(other: Any?): Boolean {
        return other is LifecycleObserverAdapter && function == other.function
    }

    /**
     * Kept consistent with equals.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
