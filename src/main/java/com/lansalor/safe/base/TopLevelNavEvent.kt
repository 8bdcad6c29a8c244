/*
 * Declares the closed set of navigation events that switch between the three top-level safety
 * sections.
 */
package com.lansalor.safe.base

sealed interface TopLevelNavEvent : NavEvent {
    object NavigateToFamilySafety : TopLevelNavEvent
    object NavigateToPersonalSafety : TopLevelNavEvent
    object NavigateToCarSafety : TopLevelNavEvent
}
