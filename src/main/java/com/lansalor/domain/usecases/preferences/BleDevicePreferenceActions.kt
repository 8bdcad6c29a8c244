/*
 * Read-write stored properties for one BLE device: a battery level, claimed and training-mode
 * flags, several string identifiers, and a firmware file location.
 */
package com.lansalor.domain.usecases.preferences

interface BleDevicePreferenceActions {
    var bleBatteryLevel: Int
    var bleDeviceFw: String
    var bleDeviceSn: String
    var bleDeviceClaimed: Boolean
    var bleTrainingMode: Boolean
    var bleModelId: String
    var bleDeviceAddress: String
    var bleBirthKeyId: String
    var bleDeviceName: String
    var firmwareFileLocation: String
}
