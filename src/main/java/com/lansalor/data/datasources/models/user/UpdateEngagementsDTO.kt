/*
 * Holds three optional popup flags, each null unless the caller sets it.
 */
package com.lansalor.data.datasources.models.user

data class UpdateEngagementsDTO(
    val safeTrialPlanStartPopup: Boolean? = null,
    val safeTrialPlanEndPopup: Boolean? = null,
    val bleSafe1YrFamilyTrialPopup: Boolean? = null
)
