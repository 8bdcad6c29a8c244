package com.gallevo.sdk.internal

/**
 * Values mirror the android.bluetooth.BluetoothProfile constants named beside each entry.
 */
enum class BluetoothProfile(val value: Int) {
  /** A2DP audio/media renderer. */
  A2DP(2),  // android.bluetooth.BluetoothProfile.A2DP

  /** Headset Profile. */
  HEADSET(1),  // android.bluetooth.BluetoothProfile.HEADSET

  /** GATT Profile. */
  GATT(7),  // android.bluetooth.BluetoothProfile.GATT

  /** GATT Server Profile. */
  GATT_SERVER(8) // android.bluetooth.BluetoothProfile.GATT_SERVER

  ;

  companion object {
    /**
     * Returns null for any profile value not listed here.
     */
    fun fromValue(value: Int): BluetoothProfile? {
      return when (value) {
        HEADSET.value -> HEADSET
        A2DP.value -> A2DP
        GATT.value -> GATT
        GATT_SERVER.value -> GATT_SERVER
        else -> null
      }
    }
  }
}
