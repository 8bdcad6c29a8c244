/*
 * Immutable value holder for three boolean flags, one per pending popup.
 */
package com.lansalor.data.datasources.models.user

data class PendingEngagementsDTO(
    val safeTrialPlanStartPopup: Boolean,
    val safeTrialPlanEndPopup: Boolean,
    val bleSafe1YrFamilyTrialPopup: Boolean
)
