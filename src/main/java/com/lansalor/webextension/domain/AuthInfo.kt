/*
 * Holds a JWT with the fingerprint id used to request it.
 */
package com.lansalor.webextension.domain

data class AuthInfo(
    val jwt: String,
    val fingerprintId: String
)
