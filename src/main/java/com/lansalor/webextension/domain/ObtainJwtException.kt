/*
 * Wraps any failure from the JWT request as its cause.
 */
package com.lansalor.webextension.domain

class ObtainJwtException(cause: Exception) : Exception(cause)
