/*
 * Callback that receives each value an Observable is set to.
 */
package com.lansalor.commonaccount.observer

interface Observer<V> {
    fun onChanged(value: V)
}
