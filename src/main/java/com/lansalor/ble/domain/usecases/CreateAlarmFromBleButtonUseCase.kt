/*
 * Turns a BLE button press into an alarm. It first gets the current location and sends an
 * out-of-area event when the geocode provider rejects it, then checks the cam token, then creates
 * a person alarm. Each step reports back through the BLE event actions, and every status string is
 * both logged and dispatched as a status event.
 */
package com.lansalor.ble.domain.usecases

import com.lansalor.ble.domain.entities.BleDeviceError
import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.ble.domain.repositories.BleEventActions
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.domain.usecases.alarms.CreateAlarmUseCase
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.user.ValidateCamTokenUseCase
import com.lansalor.logger.ArloLog

class CreateAlarmFromBleButtonUseCase(
    private val getCurrentLocationUseCase: GetCurrentLocationUseCase,
    private val geocodeProvider: GeocodeProvider,
    private val validateCamTokenUseCase: ValidateCamTokenUseCase,
    private val createAlarmUseCase: CreateAlarmUseCase,
    private val bleEventActions: BleEventActions,
): BaseUseCase<Unit, Unit>() {

    override suspend fun run(params: Unit) {
        try {
            // A null location ends the run quietly, with no event sent to the device.
            val location = getCurrentLocationUseCase(true) ?: return
            val (latitude, longitude) = location
            if (!geocodeProvider.isLocationInUS(latitude, longitude)) {
                sendBleEvent(BleEvent.ButtonEvent.OutsideServiceArea)
                return
            }
        } catch (error: BaseException) {
            updateDeviceStatus("get current location error $error")
            sendBleEvent(BleEvent.ButtonEvent.DeviceError(BleDeviceError.CreateAlarmError(error.localizedMessage)))
            return
        }

        // A failed token check also returns without any event, so no alarm is attempted.
        if (!validateCamTokenUseCase(true)) return

        updateDeviceStatus("Create alarm")

        try {
            // The alarm is requested with an empty list and the PERSON trigger type.
            val result = createAlarmUseCase(
                CreateAlarmUseCase.Params(
                    listOf(),
                    AlarmTriggeredType.PERSON
                ),
                true
            )

            // A null or empty result ends the run without events. Otherwise ButtonAlarmCreated is
            // sent before the notification event.
            if (result.isNullOrEmpty()) return
            updateDeviceStatus("create alarm success: $result")
            sendBleEvent(BleEvent.ButtonEvent.ButtonAlarmCreated)
            sendBleEvent(BleEvent.BleNotificationEvent.SendAlarmCreatedNotification)
        } catch (error: BaseException) {
            updateDeviceStatus("create alarm error $error")
            sendBleEvent(BleEvent.ButtonEvent.DeviceError(BleDeviceError.CreateAlarmError(error.localizedMessage)))
        }
    }

    /**
     * Each status is written to the debug log under the ArloBluetooth tag and also sent as a
     * DeviceStatusUpdated event, so listeners see progress in the same stream as the outcome.
     */
    private suspend fun updateDeviceStatus(status: String) {
        ArloLog.d("ArloBluetooth", status)
        sendBleEvent(BleEvent.ButtonEvent.DeviceStatusUpdated(status))
    }

    private suspend fun sendBleEvent(bleEvent: BleEvent) {
        bleEventActions.dispatchEvent(bleEvent)
    }

}
