package com.lansalor.safe.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.lansalor.safe.ArloSafeApplication
import kotlinx.coroutines.launch

/**
 * Base dialog that creates its view model and forwards the view model's navigation events, as
 * BaseFragment does for screens.
 */
abstract class BaseDialogFragment<ViewModel : BaseViewModel> : DialogNavFragment() {

	lateinit var viewModel: ViewModel

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		createViewModel()
		observeNavEvents()
	}

	abstract fun createViewModel()

	private fun observeNavEvents() {
		lifecycleScope.launch {
			viewModel.navState
				.collect { event ->
					// NoNav is the flow's initial state, not a real navigation event
					if (event !is NoNav) {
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
