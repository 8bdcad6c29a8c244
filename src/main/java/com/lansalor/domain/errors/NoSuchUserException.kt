/*
 * Reports a missing user as an unauthorised API error with no error code.
 */
package com.lansalor.domain.errors

class NoSuchUserException : LocalizedDomainError(ArloAPIErrorKind.UnAuthorisedResponse())
