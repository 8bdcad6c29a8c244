/*
 * Declares six plain constants, without fields or methods, for device UI states.
 */
package com.lansalor.safe.bluetooth

enum class BLEDeviceUIState {
    ADD_DEVICE,
    LOOKING_FOR_DEVICE,
    REMOVE_DEVICE,
    DEVICE_CONNECTED,
    DEVICE_DISCONNECTED,
    UPDATE_REQUIRED
}
