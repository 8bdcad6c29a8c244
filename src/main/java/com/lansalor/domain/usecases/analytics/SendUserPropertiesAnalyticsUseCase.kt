/*
 * Builds user attributes for analytics from the family member count and the subscription plan,
 * then sends them. run gets the count, and prepareAnalyticsAttributes turns it and the plan into a
 * map. Any failure or null along the way ends the run without an update.
 */
package com.lansalor.domain.usecases.analytics

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.usecases.family.GetFamilyMembersUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.subscription.GetSubscriptionPlanUseCase
import com.lansalor.domain.usecases.user.subscription.SubscriptionAddonEntity
import com.lansalor.domain.utils.SwrveAnalytics
import com.lansalor.logger.ArloLog

class SendUserPropertiesAnalyticsUseCase(
    private val userActions: UserActions,
    private val getFamilyMembersUseCase: GetFamilyMembersUseCase,
    private val getSubscriptionPlanUseCase: GetSubscriptionPlanUseCase,
    private val swrveAnalytics: SwrveAnalytics
) : BaseUseCase<Unit, Unit>() {
    override suspend fun run(params: Unit) {
        // Without an active user, nothing is fetched or sent.
        userActions.getActiveUser()?.let {
            val resultFamilyMembersUseCase = runCatching {
                getFamilyMembersUseCase(GetFamilyMembersUseCase.Params(), blocking = true)
            }
            // An exception is logged and ends run, while a null member list ends it without a log.
            val familyMemberSize = resultFamilyMembersUseCase.getOrElse {
                ArloLog.d("Swrve-Analytics", "Error fetching family members")
                return
            }?.size ?: return

            prepareAnalyticsAttributes(familyMemberSize)?.let { attributes ->
                swrveAnalytics.updateUserAttributes(attributes)
            }
        }
    }

    private suspend fun prepareAnalyticsAttributes(familyMemberSize: Int): HashMap<String, String>? {
        val resultSubscriptionPlanUseCase = runCatching {
            getSubscriptionPlanUseCase(blocking = true)
        }

        // A thrown error is logged and a null plan is not, but both return null, so no attributes
        // are sent.
        val subscriptionPlanEntity = resultSubscriptionPlanUseCase.getOrElse {
            ArloLog.d("Swrve-Analytics", "Error fetching subscription")
            return null
        } ?: return null

        var isTrialMode = false
        var planName = ""
        var countryCode = ""

        // Only an addon, when the entity has one, fills these values; otherwise the defaults above
        // are sent.
        subscriptionPlanEntity.subscriptionAddonWithFurthestExpirationDateOrPaidPlan?.let { addon: SubscriptionAddonEntity ->
            isTrialMode = addon.isTrialPlan
            planName = addon.addonName
            countryCode = addon.countryCode
        }

        ArloLog.d(
            "Swrve-Analytics", "family size $familyMemberSize" +
                    " isTrialMode $isTrialMode planName $planName countryCode $countryCode"
        )

        // A trial addon reports "Trial" as the plan type instead of its name. For example, 3
        // members and a non-trial addon named Premium in country US give members "3", PlanType
        // "Premium" and country_code "US".
        return hashMapOf(
            "members" to familyMemberSize.toString(),
            "PlanType" to if (isTrialMode) "Trial" else planName,
            "country_code" to countryCode
        )
    }
}
