/*
 * Add-on subscription record; expiryDate is a Long and planCategories may be null.
 */
package com.lansalor.domain.usecases.user.subscription

data class SubscriptionAddonEntity(
    val addonId: String,
    val addonName: String,
    val expiryDate: Long,
    val isTrialPlan: Boolean,
    val countryCode: String,
    val planCategories: List<String>?
)
