package com.lansalor.commonaccount.factors

/**
 * Sealed base for MFA factor errors; subclasses must share its package and module.
 */
sealed class MfaFactorException(): Exception()
