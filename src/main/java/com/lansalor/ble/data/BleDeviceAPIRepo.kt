package com.lansalor.ble.data

// Repository facade as a junction between Data and Domain
class BleDeviceAPIRepo {

    // Returns a callback that collects each serial number it receives into the given list
    private fun isDebugDevice(validSerialNumbers: MutableList<String>): (String) -> Unit =
        { validSerialNumbers.add(it) }

    companion object {
        /**
         * Created once, on first access; the lazy delegate makes that first initialization
         * thread-safe by default.
         */
        val instance by lazy { BleDeviceAPIRepo() }
    }
}
