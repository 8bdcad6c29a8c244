/*
 * Carries three optional popup flags, each defaulting to null when not supplied.
 */
package com.lansalor.domain.usecases.user.subscription

data class UpdateSubscriptionEngagementsEntity(
    val safeTrialPlanStartPopup: Boolean? = null,
    val safeTrialPlanEndPopup: Boolean? = null,
    val bleSafe1YrFamilyTrialPopup: Boolean? = null
)
