/*
 * Holds the paired BLE device, if any, and its connection UI state, which starts at ADD_DEVICE.
 */
package com.lansalor.safe.dashboard.personalSafety

import com.lansalor.ble.domain.entities.BleDeviceEntity
import com.lansalor.safe.bluetooth.BLEDeviceUIState

data class PersonalSafetyUiState(
  val bleDevice: BleDeviceEntity? = null,
  val bleDeviceConnectionState: BLEDeviceUIState = BLEDeviceUIState.ADD_DEVICE
)
