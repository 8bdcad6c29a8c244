/*
 * Cache like the session loader, except that before each lookup a stored response is dropped once
 * it is older than the expiry window.
 */
package com.lansalor.data.datasources.cache

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

/**
 * Default is 30 × 60 × 1000 = 1,800,000 ms, i.e. 30 minutes.
 */
class ApiTimedCacheLoader<T>(private val expirationTimeMillis: Long = 30 * 60 * 1000) : ApiCacheLoader<T>() {

    private var timestamp: Long = 0L

    override suspend fun getCachedData(call: suspend () -> ArloAPIResponseDTO<T>?): ArloAPIResponseDTO<T>? {
        checkExpirationTime()
        if (arloAPIResponseDTO?.success == true && arloAPIResponseDTO?.data != null) {
            ArloLog.d(TAG, "return cached data ${arloAPIResponseDTO?.data}")
            return arloAPIResponseDTO
        }
        arloAPIResponseDTO = call()
        // Stamped after the fetch returns, failed responses included, so age counts from the
        // latest fetch.
        timestamp = System.currentTimeMillis()
        return arloAPIResponseDTO
    }

    private fun checkExpirationTime() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - timestamp > expirationTimeMillis) {
            arloAPIResponseDTO = null
        }
    }
}
