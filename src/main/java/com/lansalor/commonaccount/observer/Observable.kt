/*
 * Holds one value and pushes each new value to its registered observers, synchronously on the
 * thread that calls set. A copy-on-write list lets observers be added or removed during a
 * notification without disturbing the pass in progress.
 */
package com.lansalor.commonaccount.observer

import java.util.concurrent.CopyOnWriteArrayList

class Observable<V: Any?>(initialVal: V) {

    private val observers = CopyOnWriteArrayList<Observer<V>>()

    @Volatile
    private var value: V = initialVal

    fun get(): V = value

    /**
     * Notifies observers on every call, even when the new value equals the old one.
     */
    fun set(value: V) {
        this.value = value
        notifyObservers(value)
    }

    /**
     * A repeated registration is not duplicated, but with fireCurrent it still receives the
     * current value again.
     */
    fun addObserver(observer: Observer<V>, fireCurrent: Boolean) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
        if (fireCurrent) {
            observer.onChanged(value)
        }
    }

    fun addObserver(observer: Observer<V>) = addObserver(observer, true)

    fun removeObserver(observer: Observer<V>) {
        observers.remove(observer)
    }

    fun clearObservers() {
        observers.clear()
    }

    private fun notifyObservers(value: V) {
        observers.iterator().forEach { it.onChanged(value) }
    }
}
