/*
 * Wraps exactly one required PlanDetailsDTO and adds no other fields.
 */
package com.lansalor.data.datasources.models.user

data class SubscriptionPlanResponseDTO(
    val planDetails: PlanDetailsDTO
)
