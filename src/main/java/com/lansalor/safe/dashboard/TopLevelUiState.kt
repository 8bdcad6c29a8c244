/*
 * Holds top-level UI state, defaulting safetyContactsUpdate to SafetyContactUpdate.Nothing.
 */
package com.lansalor.safe.dashboard

data class TopLevelUiState(
    val safetyContactsUpdate : SafetyContactUpdate = SafetyContactUpdate.Nothing
)
