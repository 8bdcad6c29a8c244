/*
 * Base for caches that hold one API response; subclasses decide reuse in getCachedData, and
 * invalidateCache forces the next fetch.
 */
package com.lansalor.data.datasources.cache

import com.lansalor.data.datasources.models.ArloAPIResponseDTO

abstract class ApiCacheLoader<T> {

    protected var arloAPIResponseDTO: ArloAPIResponseDTO<T>? = null

    fun invalidateCache() {
        arloAPIResponseDTO = null
    }

    abstract suspend fun getCachedData(call: suspend () -> ArloAPIResponseDTO<T>?): ArloAPIResponseDTO<T>?
}
