package com.lansalor.ble.service

import java.util.UUID

/**
 * GATT layout of the button: its services, their characteristics and the notification descriptor.
 * Generic access, device information, the device name, model number and serial number strings and
 * the client characteristic configuration descriptor use their Bluetooth SIG numbers; the rest are
 * the button's own, on one base UUID.
 */
object BLEConstants {
    val BLE_SERVICE_GENERIC_UUID: UUID = sig(0x1800)
    val BLE_SERVICE_DEVICE_INFO_UUID: UUID = sig(0x180A)
    val BLE_SERVICE_STATE_UUID: UUID = own(0x0100)
    val BLE_SERVICE_CONTROL_UUID: UUID = own(0x0200)

    // generic access
    val BLE_CHAR_DEVICE_NAME_UUID: UUID = sig(0x2A00)

    // device information
    val BLE_CHAR_MODEL_ID_UUID: UUID = sig(0x2A24)
    val BLE_CHAR_SN_UUID: UUID = sig(0x2A25)
    /**
     * These own characteristics are looked up under the device information service; OTAService
     * finds FW there.
     */
    val BLE_CHAR_FW_UUID: UUID = own(0x0301)
    val BLE_CHAR_BIRTH_KEY_UUID: UUID = own(0x0302)
    val BLE_CHAR_SN_SIGN_P1_UUID: UUID = own(0x0303)
    val BLE_CHAR_SN_SIGN_P2_UUID: UUID = own(0x0304)
    val BLE_CHAR_RND_SIGN_P1_UUID: UUID = own(0x0305)
    val BLE_CHAR_RND_SIGN_P2_UUID: UUID = own(0x0306)

    // state
    val BLE_CHAR_BUTTON_UUID: UUID = own(0x0101)
    val BLE_CHAR_BATTERY_UUID: UUID = own(0x0102)

    // control
    val BLE_CHAR_COMMAND_UUID: UUID = own(0x0201)
    val BLE_CHAR_RESULT_UUID: UUID = own(0x0202)

    // client characteristic configuration, written to enable notifications
    val BLE_DESCRIPTOR_UUID: UUID = sig(0x2902)

    /**
     * The Bluetooth base UUID with the 16-bit number in the first group, lowercase hex. For
     * example, 0x2A00 gives 00002a00-0000-1000-8000-00805f9b34fb.
     */
    private fun sig(number: Int): UUID = UUID.fromString("0000%04x-0000-1000-8000-00805f9b34fb".format(number))

    /**
     * Same pattern on the button's base, e.g. 0x0301 gives 5a1f0301-7c3e-4b8e-9d2a-3f6e1c0b8a00.
     * %04x pads but never truncates, so numbers must stay within 16 bits.
     */
    private fun own(number: Int): UUID = UUID.fromString("5a1f%04x-7c3e-4b8e-9d2a-3f6e1c0b8a00".format(number))
}
