/*
 * Add-place screen state; a fresh instance starts loading with a 3-foot minimum radius.
 */
package com.lansalor.safe.dashboard.addPlace

data class AddPlaceUiState(
    val minRadiusFeet: Float = 3f,
    val loading: Boolean = true,
)
