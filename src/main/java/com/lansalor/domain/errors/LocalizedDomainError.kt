/*
 * Domain errors created without a cause, whose localized message comes from the description of
 * their API error kind.
 */
package com.lansalor.domain.errors

sealed class LocalizedDomainError(
    open val kind: ArloAPIErrorKind
) : BaseException() {

    override fun getLocalizedMessage(): String = kind.localizedDescription

    data class ArloAPIError(override val kind: ArloAPIErrorKind) : LocalizedDomainError(kind)

}
