/*
 * Immutable plan record combining pricing, duration, locale, billing and nested addon and
 * entitlement data.
 */
package com.lansalor.data.datasources.models.user

data class PlanDetailsDTO(
    val isBusinessPlan: Boolean,
    val currencySymbol: String,
    val amount: Double,
    val planDurationMonths: Int,
    val planId: String,
    val planName: String,
    val legalEntityName: String,
    val country: String,
    val countryCode: String,
    val currencyCode: String,
    val languageCode: String,
    val validateVatLocally: Boolean,
    val addonsAdded: List<AddonsDTO>,
    val isPrepaidPlan: Boolean,
    val expiryDate: Long?,
    val planCategories: List<String>?,
    val safeEntitlements: EntitlementDTO?
)
