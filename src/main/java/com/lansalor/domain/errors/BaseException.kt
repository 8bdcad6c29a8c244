/*
 * Root of the domain exception hierarchy, optionally wrapping an underlying cause.
 */
package com.lansalor.domain.errors

abstract class BaseException(cause: Throwable? = null) : Throwable(cause) {
}
