/*
 * Queues navigation events in one buffered channel and exposes them as a flow. Because
 * receiveAsFlow fans out, each event reaches only one collector.
 */
package com.lansalor.safe.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class NavViewModel : ViewModel(), Navigable {
    private val _navState = Channel<NavEvent>(capacity = Channel.BUFFERED)
    val navState: Flow<NavEvent> = _navState.receiveAsFlow()
    override fun navEvent(navEvent: NavEvent) {
        // Returns at once and sends on a Default-dispatcher coroutine, so the order of rapid calls
        // is not guaranteed.
        viewModelScope.launch(Dispatchers.Default) { _navState.send(navEvent) }
    }
    /**
     * Suspends the caller until the buffer has room.
     */
    override suspend fun navEventBlocking(navEvent: NavEvent) =
        _navState.send(navEvent)
}
