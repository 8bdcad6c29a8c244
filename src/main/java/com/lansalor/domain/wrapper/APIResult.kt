/*
 * Success carries data; Error carries a LocalizedDomainError and, optionally, data too.
 */
package com.lansalor.domain.wrapper

import com.lansalor.domain.errors.LocalizedDomainError

sealed class APIResult<T : Any> {
    class Success<T : Any>(val data: T) : APIResult<T>()
    class Error<T : Any>(val exception: LocalizedDomainError, val data: T? = null) : APIResult<T>()
}
