/*
 * Immutable screen state holding notification entities, a minimum radius defaulting to 3 feet, and
 * a loading flag that starts true.
 */
package com.lansalor.safe.dashboard.editPlace

import com.lansalor.domain.usecases.family.FamilyNotificationEntity

data class EditPlaceUiState(
    val notifications : List<FamilyNotificationEntity> = listOf(),
    val minRadiusFeet : Float = 3f,
    val loading : Boolean = true
)
