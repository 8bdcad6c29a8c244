/*
 * Holds one add-on plan's price, currency, term, expiry, feature flags and optional category list
 * as read-only properties with generated equality.
 */
package com.lansalor.data.datasources.models.user

data class AddonsDTO(
    val addonId: String,
    val amount: Double,
    val currencySymbol: String,
    val planDurationMonths: Int,
    val currencyCode: String,
    val groupName: String,
    val expiryDate: Long,
    val cloudActivityZones: Boolean,
    val callAFriend: Boolean,
    val isTrialPlan: Boolean,
    val addonName: String,
    val countryCode: String,
    val planCategories: List<String>?
)
