/*
 * Three mutable flags marking which subscription popups are still pending.
 */
package com.lansalor.domain.usecases.user.subscription

data class PendingEngagementsEntity(
    var safeTrialPlanStartPopup: Boolean,
    var safeTrialPlanEndPopup: Boolean,
    var bleSafe1YrFamilyTrialPopup: Boolean)
