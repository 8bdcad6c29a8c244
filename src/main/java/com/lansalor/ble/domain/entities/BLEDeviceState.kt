package com.lansalor.ble.domain.entities

/**
 * Enum to represent the different connection states of the device
 *
 * */
enum class BLEDeviceState {
    /**
     * Represents the state of a device that is newly detected/was previously disconnected
     * and is not added to a network
     */
    ADD_DEVICE,

    /**
     * Represents the state of a BLE device that is detected and was previously connected to the same network
     */
    DEVICE_CONNECTED,

    /**
     *  Represents the state of a BLE device after it is disconnected or it's device exclusive connection to mobile app is terminated
     */
    DEVICE_DISCONNECTED,

    /**
     * Represents the error state of the device when update is required
     */
    @Suppress("unused")
    UPDATE_REQUIRED
}
