/*
 * Closed set of firmware update failure reasons, each a stateless singleton.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

sealed class FirmwareUpdateError {
  object DownloadFailed : FirmwareUpdateError()
  object DeviceDisconnected : FirmwareUpdateError()
  object NoPermission : FirmwareUpdateError()
}
