/*
 * An MfaFactorException subtype that carries no message or data.
 */
package com.lansalor.commonaccount.factors

class MissingDefaultEmailException: MfaFactorException() {
}
