/*
 * Pairs a Long timestamp with a required, non-null set of pending-engagement flags.
 */
package com.lansalor.data.datasources.models.user

data class SubscriptionFeaturesDTO(
    val lastUpdatedTime: Long,
    val engagementsPending: PendingEngagementsDTO
)
