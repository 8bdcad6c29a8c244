/*
 * Builds only CheckInOverlayViewModel, passing it the notification handler actions the factory was
 * given. Asking for any other class throws IllegalArgumentException.
 */
package com.lansalor.safe.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lansalor.domain.usecases.notifications.NotificationHandlerActions
import com.lansalor.safe.dashboard.checkIn.overlay.CheckInOverlayViewModel

class CheckInOverlayViewModelFactory(private val notificationHandlerActions: NotificationHandlerActions): ViewModelProvider.Factory {
	@Suppress("UNCHECKED_CAST")
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		return when {
			// Asking for a supertype such as ViewModel also passes this check and gets the overlay
			// view model.
			modelClass.isAssignableFrom(CheckInOverlayViewModel::class.java) -> {
				CheckInOverlayViewModel(notificationHandlerActions)
			}

			else -> {
				throw IllegalArgumentException("Unknown ViewModel class")
			}

		} as T
	}

}
