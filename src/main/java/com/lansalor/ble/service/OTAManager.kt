/*
 * Keeps a set of OTA listeners and relays connection state, completion and progress events to
 * them. Each notify call posts to the main looper, so listeners run on the main thread whichever
 * thread calls it.
 */
package com.lansalor.ble.service

import android.os.Handler
import android.os.Looper

/*************************************************************************
 * Firmware Update Manager
 * Dispatches OTA connection state, progress and completion events
 * to the registered listeners on the main thread.
 */
class OTAManager {
    interface OTAConnectionListener {
        fun onOTAConnectionStateChanged(connectionState: Int)
        fun onUpdateCompleted()
        fun onFirmwareProgressUpdate(progress: Int)
    }

    /**
     * Being a set, a listener registered twice is notified once per event, and a single removal
     * unregisters it.
     */
    private val connectionListeners = HashSet<OTAConnectionListener>()
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun addConnectionListener(listener: OTAConnectionListener) {
        connectionListeners.add(listener)
    }

    fun removeConnectionListener(listener: OTAConnectionListener) {
        if(connectionListeners.contains(listener)) connectionListeners.remove(listener)
    }

   fun notifyConnectionStateChanged(connectionState: Int) {
        // Loops over a snapshot copy, so a listener that adds or removes listeners in its callback
        // cannot disturb this iteration.
        handler.post { for (updateEventListener in connectionListeners.toList()) updateEventListener.onOTAConnectionStateChanged(connectionState) }
    }

    fun notifyUpdateCompleted() {
        handler.post { for (updateEventListener in connectionListeners.toList()) updateEventListener.onUpdateCompleted() }
    }

    public fun notifyFirmwareProgressUpdate(status: Int) {
        handler.post { for (updateEventListener in connectionListeners.toList()) updateEventListener.onFirmwareProgressUpdate(status) }
    }

}
