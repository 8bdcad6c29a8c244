/*
 * Process-wide holder that lazily creates a single ApiCacheProvider exposing a session cache for
 * subscription plan responses.
 */
package com.lansalor.data.datasources.cache

import com.lansalor.data.datasources.models.user.SubscriptionPlanResponseDTO

class ApiCacheProvider {
    val subscriptionCacheLoader = ApiSessionCacheLoader<SubscriptionPlanResponseDTO>()

    companion object {
        private lateinit var instance: ApiCacheProvider
        fun getInstance(): ApiCacheProvider {
            if (!::instance.isInitialized) {
                synchronized(this) {
                    // Rechecked under the lock so a caller that waited behind another creates no
                    // second instance.
                    if (!::instance.isInitialized) {
                        instance = ApiCacheProvider()
                    }
                }
            }
            return instance
        }
    }
}
