/*
 * Holds a user's plan and add-ons and picks one add-on to represent it. On construction a PRO plan
 * is appended to the mutable add-on list, then the latest-expiring entry is chosen, with non-trial
 * entries taking priority over trials; the other checks read that same list.
 */
package com.lansalor.domain.usecases.user.subscription

import com.lansalor.domain.usecases.entitlements.EntitlementEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

data class SubscriptionPlanEntity(
    val planId: String,
    val planName: String,
    val isPrepaidPlan: Boolean,
    val countryCode: String,
    val expiryDate: Long?,
    val planCategories: List<String>?,
    val subscriptionAddons: MutableList<SubscriptionAddonEntity>,
    val entitlements: EntitlementEntity?,
) {

    /**
     * Evaluated once during construction, so subscriptionAddons already contains the converted PRO
     * entry by the time any other method runs.
     */
    @get:JvmName("subscriptionAddonWithFurthestExpirationDateOrPaidPlanValue")
    val subscriptionAddonWithFurthestExpirationDateOrPaidPlan =
        getSubscriptionAddonWithFurthestExpirationDateOrPaidPlan()

    fun hasPROSubscription(): Boolean {
        // Elvis binds tighter than &&, so null categories give false, and a matching category
        // still needs a non-null expiryDate.
        return planCategories?.any {
            it.equals(SUBSCRIPTION_TYPE_ARLO, ignoreCase = true) ||
                    it.equals(SUBSCRIPTION_TYPE_SAFE, ignoreCase = true)
        } ?: false && expiryDate != null
    }

    fun hasSubscriptionPlan(): Boolean {
        return hasPROSubscription() || subscriptionAddons.isNotEmpty()
    }

    fun getSubscriptionAddonWithFurthestExpirationDateOrPaidPlan(): SubscriptionAddonEntity? {
        if (hasPROSubscription() && expiryDate != null) {  // If we have PRO subscription we want to transform to subscription add-ons type
            subscriptionAddons.add(
                SubscriptionAddonEntity(
                    planId, planName, expiryDate, false, countryCode, planCategories
                )
            )
        }

        // If at least one non-trial entry exists, trials are ignored entirely, even ones that
        // expire later.
        val subscriptionWithFurthestExpirationDate =
            if (hasPaidPlan())
                getPlanWithFurthestExpirationDate(true)
            else
                getPlanWithFurthestExpirationDate()

        ArloLog.d(TAG, "Subscription with FurthestExpirationDate $subscriptionWithFurthestExpirationDate")
        return subscriptionWithFurthestExpirationDate
    }

    fun hasPaidPlan(): Boolean {
        return subscriptionAddons.any { !it.isTrialPlan }
    }

    /**
     * Returns null when no entry of the requested kind exists.
     */
    private fun getPlanWithFurthestExpirationDate(getOnlyPaidPlans: Boolean = false): SubscriptionAddonEntity? {
        val subscriptionsList = if (getOnlyPaidPlans)
            subscriptionAddons.filter { !it.isTrialPlan }
        else
            subscriptionAddons.filter { it.isTrialPlan }

        var furthestDate = 0L
        var furthestSubscriptionEntity: SubscriptionAddonEntity? = null

        for (subscriptionEntity in subscriptionsList) {
            // The strict comparison starting from 0 keeps the first of equal expiries and never
            // picks an expiry at or below 0; for example, expiries 100, 300, 300 select the first
            // 300.
            if (furthestDate < subscriptionEntity.expiryDate) {
                furthestDate = subscriptionEntity.expiryDate
                furthestSubscriptionEntity = subscriptionEntity
            }
        }
        ArloLog.d(TAG, "Subscription with Paid plan $furthestSubscriptionEntity")
        return furthestSubscriptionEntity
    }

    companion object {
        const val SUBSCRIPTION_TYPE_ARLO = "ARLO"
        const val SUBSCRIPTION_TYPE_SAFE = "SAFE"
        const val SUBSCRIPTION_TYPE_BASIC = "BASIC"
    }
}
