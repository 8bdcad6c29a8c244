package com.lansalor.safe.dashboard.popups

/**
 * Represents a request to display a UI element.
 *
 * A [DisplayRequest] defines what type of UI should be shown, with which priority,
 * and which destinations it requires.
 * These requests are emitted by [ManagedViewDisplayCoordinator].
 *
 * @param viewType The type of UI to display.
 * @param priority The priority of this display request.
 * @param createdAt The timestamp (in milliseconds) when this request was created.
 * @param requiredDestinationIds A list of destination IDs required for this request.
 * @see ViewTypeData
 * @see DisplayPriority
 * @see ManagedViewDisplayCoordinator
 */
data class DisplayRequest(
    val viewType: ViewTypeData,
    val priority: DisplayPriority,
    val createdAt: Long,
    val requiredDestinationIds: List<Int> = emptyList(),
)
