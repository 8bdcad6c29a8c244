/*
 * Pairs a last-updated timestamp with the pending engagement data.
 */
package com.lansalor.domain.usecases.user.subscription

data class SubscriptionFeaturesEntity(val lastUpdatedTime: Long, val engagementsPending: PendingEngagementsEntity)
