/*
 * Binds an Android component to BluetoothService and forwards device actions to it.
 * onFragmentStart must run first: it stores the context and starts binding, but the service
 * reference only arrives later in the connection callback. Until that callback runs, every
 * forwarding call does nothing. onFragmentStop releases the binding and drops the context.
 */
package com.lansalor.ble.service.connection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lansalor.ble.service.BluetoothService

class BluetoothConnectionAwareImpl : BluetoothConnectionAware {
    private var isBound: Boolean = false
    /**
     * Holds whether bindService returned true, which decides whether unbindService is needed on
     * stop.
     */
    private var bindRequested: Boolean = false
    private var bluetoothService: BluetoothService? = null
    private var context: Context? = null

    override fun onFragmentStart(context: Context) {
        this.context = context
        Intent(context, BluetoothService::class.java).also { intent ->
            bindRequested = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onFragmentStop() {
        // Any successful bindService call is released, even before the connect callback.
        context?.let {
            if (bindRequested) {
                it.unbindService(connection)
                bindRequested = false
            }
        }
        context = null
    }

    override fun refreshConnection() {
        bluetoothService?.refreshConnection()
    }

    override fun enterAppLoadMode() {
        bluetoothService?.enterAppLoadMode()
    }

    override fun setDeviceName(name: String) {
        // setDeviceName and stopConnection also require isBound, while the other forwarding calls
        // check only that a service reference exists.
        if (isBound) {
            bluetoothService?.setName(name)
        }
    }

    override fun stopConnection() {
        if (isBound) {
            bluetoothService?.stopService()
        }
    }

    override fun clearDeviceSettings() {
        bluetoothService?.clearDeviceSettings()
    }

    override fun removeDevice() {
        bluetoothService?.removeDevice()
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Throws ClassCastException if the binder is not a BluetoothBinder.
            val binder = service as BluetoothService.BluetoothBinder
            bluetoothService = binder.getService()
            isBound = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            isBound = false
        }
    }
}
