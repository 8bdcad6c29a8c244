/*
 * Keeps navigation events in a StateFlow that starts at NoNav for fragments to collect; navEvent
 * emits from a new coroutine on the default dispatcher, while navEventBlocking emits inside the
 * caller's coroutine.
 */
package com.lansalor.safe.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

open class BaseViewModel : ViewModel(), Navigable {

	private val _navState: MutableStateFlow<NavEvent> = MutableStateFlow(NoNav)
	val navState: StateFlow<NavEvent> = _navState.asStateFlow()

	override fun navEvent(navEvent: NavEvent) {
		viewModelScope.launch(Dispatchers.Default) {
			// A StateFlow skips a value equal to its current one, so sending the same event twice
			// in a row reaches collectors once.
			_navState.emit(navEvent)
		}
	}

	override suspend fun navEventBlocking(event: NavEvent) {
		_navState.emit(event)
	}
}
