/*
 * Builds MainViewModel instances for ViewModelProvider from the five dependencies passed to its
 * constructor. create returns one for any requested class that MainViewModel can be assigned to
 * and throws IllegalArgumentException for every other class.
 */
package com.lansalor.safe

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.domain.usecases.notifications.NotificationHandlerActions
import com.lansalor.domain.usecases.notifications.SilentNotificationHandlerActions
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.widgets.WidgetManager

class MainViewModelFactory(
    private val sharedViewModel: SharedViewModel,
    private val widgetDataRepository: WidgetDataRepository,
    private val widgetManager: WidgetManager,
    private val notificationHandlerActions: NotificationHandlerActions,
    private val silentNotificationHandlerActions: SilentNotificationHandlerActions
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches supertypes of MainViewModel, such as ViewModel itself; the
        // unchecked cast to T holds in those cases because the new instance is a subtype of the
        // requested class.
        if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
            // Remaining constructor parameters keep their default values
            return MainViewModel(
                sharedViewModel,
                widgetManager,
                notificationHandlerActions,
                widgetDataRepository = widgetDataRepository,
                silentNotificationHandlerActions = silentNotificationHandlerActions
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
