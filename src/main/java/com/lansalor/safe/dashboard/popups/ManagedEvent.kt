package com.lansalor.safe.dashboard.popups

/**
 * Represents UI events for showing or dismissing managed views.
 */
sealed class ManagedEvent {
    /** Timestamp when the event was created */
    val createdAt = System.currentTimeMillis()

    /**
     * Event for presenting a new UI popup or message.
     *
     * @property viewType The UI type to be displayed (see [ViewTypeData]).
     */
    internal data class ShowUiEvent(val viewType: ViewTypeData) : ManagedEvent()

    /**
     * Event for dismissing a previously shown popup or managed view.
     *
     * @property viewType The type of the popup to dismiss.
     * @property requestId The identifier of the specific popup instance to dismiss.
     */
    internal data class DismissUiEvent(val viewType: ViewType, val requestId: String?) : ManagedEvent()
}
