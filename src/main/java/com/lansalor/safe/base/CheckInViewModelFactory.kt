/*
 * Builds only CheckInViewModel, passing it the notification actions and an existing
 * SharedViewModel. The factory keeps that SharedViewModel, so every CheckInViewModel it creates
 * works with that same instance.
 */
package com.lansalor.safe.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lansalor.domain.usecases.notifications.NotificationActions
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.checkIn.CheckInViewModel

class CheckInViewModelFactory(private val notificationActions: NotificationActions, private val sharedViewModel: SharedViewModel) : ViewModelProvider.Factory {
	@Suppress("UNCHECKED_CAST")
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		return when {
			// Any class CheckInViewModel extends also passes this check, so a request for
			// ViewModel returns a CheckInViewModel.
			modelClass.isAssignableFrom(CheckInViewModel::class.java) -> {
				CheckInViewModel(
					sharedViewModel = sharedViewModel, //the shared VM
					arloNotifications = notificationActions
				)
			}
			else -> {
				throw IllegalArgumentException("Unknown ViewModel class")
			}
		} as T
	}
}
