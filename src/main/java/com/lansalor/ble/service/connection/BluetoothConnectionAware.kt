package com.lansalor.ble.service.connection

import android.content.Context

/**
 * Interface describing operation with Bluetooth service
 * Service initialization have to be done by using onFragmentStart and onFragmentStop methods
 * As the states of Bluetooth connection live in the service by using refreshConnection you trigger connection process
 */
interface BluetoothConnectionAware {
    fun onFragmentStart(context: Context)
    fun onFragmentStop()

    /**
     * Service calls do nothing until the service is bound after onFragmentStart.
     */
    fun refreshConnection()

    fun enterAppLoadMode()

    fun setDeviceName(name: String)

    fun stopConnection()

    fun clearDeviceSettings()

    fun removeDevice()
}
