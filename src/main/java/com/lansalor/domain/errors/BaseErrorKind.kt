/*
 * Contract for error kinds that supply a localized, human-readable description.
 */
package com.lansalor.domain.errors

interface BaseErrorKind {
    val localizedDescription: String
}
