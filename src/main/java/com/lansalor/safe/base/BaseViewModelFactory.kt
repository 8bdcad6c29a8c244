/*
 * Builds the dashboard and PIN view models for ViewModelProvider, handing each one the
 * widgetDataActions given to the factory, directly or wrapped in a use case. create tests the
 * requested class against each known type in order, builds the first match and casts it to T; any
 * other class throws.
 */
package com.lansalor.safe.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.safe.dashboard.GetCurrentUserFamiliesAndLocationsUseCaseFactory
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.carSafety.CarSafetyViewModel
import com.lansalor.safe.dashboard.familySafety.FamilySafetyViewModel
import com.lansalor.safe.dashboard.getHelp.GetHelpViewModel
import com.lansalor.safe.dashboard.personalSafety.PersonalSafetyViewModel
import com.lansalor.safe.dashboard.swipeDispatch.SwipeDispatchViewModel
import com.lansalor.safe.pinTraining.createEnterPin.CreatePinViewModel
import com.lansalor.safe.pinTraining.createEnterPin.EnterPinViewModel

class BaseViewModelFactory(private val widgetDataActions: WidgetDataActions) : ViewModelProvider.Factory {
	@Suppress("UNCHECKED_CAST")
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		// isAssignableFrom is true when the listed type is the requested class or a subclass of
		// it. Asking for ViewModel itself therefore matches the first branch and returns a
		// PersonalSafetyViewModel, so the branch order decides what a supertype request gets.
		return when {
			modelClass.isAssignableFrom(PersonalSafetyViewModel::class.java) -> {
				PersonalSafetyViewModel(widgetDataActions)
			}
			modelClass.isAssignableFrom(FamilySafetyViewModel::class.java) -> {
				FamilySafetyViewModel()
			}
			modelClass.isAssignableFrom(CarSafetyViewModel::class.java) -> {
				CarSafetyViewModel()
			}
			modelClass.isAssignableFrom(GetHelpViewModel::class.java) -> {
				// This one gets a WriteWidgetDataUseCase built around the actions, not the actions
				// themselves.
				GetHelpViewModel(WriteWidgetDataUseCase(widgetDataActions))
			}
			modelClass.isAssignableFrom(CreatePinViewModel::class.java) -> {
				CreatePinViewModel(widgetDataActions)
			}
			modelClass.isAssignableFrom(EnterPinViewModel::class.java) -> {
				EnterPinViewModel(widgetDataActions)
			}
			modelClass.isAssignableFrom(SharedViewModel::class.java) -> {
				// The families-and-locations use case comes from its own factory on each call, so
				// every SharedViewModel built here gets a new one.
				SharedViewModel(
					getCurrentUserFamiliesAndLocationsUseCase = GetCurrentUserFamiliesAndLocationsUseCaseFactory.create(),
					widgetDataActions = widgetDataActions
				)
			}
			modelClass.isAssignableFrom(SwipeDispatchViewModel::class.java) -> {
				SwipeDispatchViewModel(widgetDataActions)
			}
			else -> {
				// Reached for any class not listed above, which includes CheckInViewModel and
				// CheckInOverlayViewModel; their own factories build those.
				throw IllegalArgumentException("Unknown ViewModel class")
			}

		} as T
	}
}
