/*
 * Holds string constants for Swrve event names and for user attribute keys and values. Only the
 * string values matter at runtime, so renaming a constant leaves the sent data unchanged.
 */
package com.lansalor.domain.utils

object SwrveConstants {
    // Swrve States
    const val EVENT_FAMILY_SAFETY = "family_safety_pg"
    const val EVENT_PERSONAL_SAFETY = "personal_safety_pg"
    const val EVENT_VEHICLE_SAFETY = "vehicle_safety_pg"
    const val EVENT_PERSONAL_INFO = "personal_info_pg"
    const val EVENT_PIN_CONFIG = "pin_config_pg"
    const val EVENT_SUBSCRIPTION_INFO = "subscription_pg"

    // User Attributes and Values
    const val PROPERTY_PLAN_TYPE = "PlanType"
    const val PROPERTY_PLAN_TYPE_TRIAL = "Trial"
    const val PROPERTY_COUNTRY_CODE = "country_code"
    const val PROPERTY_MEMBERS = "members"
}
