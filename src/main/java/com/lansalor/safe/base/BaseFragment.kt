package com.lansalor.safe.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.lansalor.logger.ArloLog
import com.lansalor.safe.ArloSafeApplication
import kotlinx.coroutines.launch

/**
 * Base fragment that creates its view model and forwards the view model's navigation events.
 */
abstract class BaseFragment<ViewModel : BaseViewModel> : NavFragment() {

	lateinit var viewModel: ViewModel

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Must run before observeNavEvents, which reads viewModel; an unassigned lateinit throws
		// UninitializedPropertyAccessException.
		createViewModel()
		observeNavEvents()
		ArloLog.d("DisplayRequest","Fragment view created for: $this")
	}

	override fun onDestroyView() {
		ArloLog.d("DisplayRequest","Fragment view destroyed for: $this")
		super.onDestroyView()
	}

	abstract fun createViewModel()

	private fun observeNavEvents() {
		// Tied to the view's lifecycle, so collection ends when the fragment's view is destroyed.
		viewLifecycleOwner.lifecycleScope.launch {
			viewModel.navState
				.collect { event ->
					// NoNav is the flow's initial state, not a real navigation event
					if (event !is NoNav) {
						// Routes the event through NavFragment before the subclass hook sees it.
						navEvent(event)
						onNavEvent(event)
					}
				}
		}
	}

	/**
	 * Hook for subclasses; runs after navEvent for each event other than NoNav.
	 */
	open fun onNavEvent(navEvent: NavEvent) {}

	protected fun provideBaseViewModelFactory(): BaseViewModelFactory =
		BaseViewModelFactory(ArloSafeApplication.appModule.widgetDataActions)

}
