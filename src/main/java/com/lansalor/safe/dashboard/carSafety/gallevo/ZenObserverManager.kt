/*
 * Holds a set of ZenObserver instances. When notifyAlarmCreated is called, it calls onAlarmCreated
 * on each of them on the main thread.
 */
package com.lansalor.safe.dashboard.carSafety.gallevo

import android.os.Handler
import android.os.Looper

import java.util.HashSet

class ZenObserverManager {

    private val observers = HashSet<ZenObserver>()
    private val handler = Handler(Looper.getMainLooper())

    fun addObserver(observer: ZenObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: ZenObserver) {
        if (observers.contains(observer))
            observers.remove(observer)
    }

    fun notifyAlarmCreated() {
        // The set is read when the posted block runs, not at the time of the call.
        handler.post {
            observers.forEach {
                it.onAlarmCreated()
            }
        }
    }

    interface ZenObserver {
        fun onAlarmCreated()
    }
}
