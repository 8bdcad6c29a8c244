/*
 * Session cache that keeps the last response until invalidateCache clears it, calling the supplied
 * fetch only when nothing reusable is stored.
 */
package com.lansalor.data.datasources.cache

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

class ApiSessionCacheLoader<T> : ApiCacheLoader<T>() {

    override suspend fun getCachedData(call: suspend () -> ArloAPIResponseDTO<T>?): ArloAPIResponseDTO<T>? {
        // Only successful responses with data are reused; a failed or empty one is refetched on
        // each call.
        if (arloAPIResponseDTO?.success == true && arloAPIResponseDTO?.data != null) {
            ArloLog.d(TAG, "return cached data ${arloAPIResponseDTO?.data}")
            return arloAPIResponseDTO
        }
        arloAPIResponseDTO = call()
        return arloAPIResponseDTO
    }
}
