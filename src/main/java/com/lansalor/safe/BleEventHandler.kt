/*
 * Maps button events from the BLE layer onto activity actions. An out-of-service-area report goes
 * to the view model, and a newly created button alarm starts the location worker and navigates to
 * Personal Safety. A long-press release triggers a widget update, and other events are ignored.
 */
package com.lansalor.safe

import com.lansalor.ble.domain.entities.BleEvent
import com.lansalor.safe.base.TopLevelNavEvent
import com.lansalor.safe.newLocationTracking.worker.AlarmLocationForegroundWorker
import com.lansalor.safe.widgets.UpdateWidgetWorker

internal class BleEventHandler(private val activity: MainActivity) {
    suspend fun handle(event: BleEvent) {
        when (event) {
            BleEvent.ButtonEvent.OutsideServiceArea -> {
                activity.viewModel.outsideServiceArea()
            }
            BleEvent.ButtonEvent.ButtonAlarmCreated -> {
                AlarmLocationForegroundWorker.start(activity)
                activity.navViewModel.navEvent(TopLevelNavEvent.NavigateToPersonalSafety)
            }
            BleEvent.ButtonEvent.LongPressRelease -> {
                UpdateWidgetWorker.update(activity)
            }
            else -> Unit
        }
    }
}
