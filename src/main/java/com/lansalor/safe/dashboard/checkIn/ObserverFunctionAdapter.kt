/*
 * Adapts a one-argument function into a LiveData Observer that forwards each value to it.
 */
package com.lansalor.safe.dashboard.checkIn

import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionAdapter(
    private val function: Function1<@ParameterName(name = "value") Any?, Unit>
) : Observer<Any?>, FunctionAdapter {

    /**
     * Equality and hash code follow the wrapped function, so two adapters around an equal function
     * count as the same observer.
     */
    override fun equals(other: Any?): Boolean {
        return (other is Observer<*>) && (other is FunctionAdapter) &&
                functionDelegate == other.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
