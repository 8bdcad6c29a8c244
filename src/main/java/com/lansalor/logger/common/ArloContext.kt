/*
 * Carries an optional transaction id and serial number that are passed along with each log call.
 * The companion object builds a context with a freshly generated id, and checks that a context can
 * be used: it must be non-null and have a non-empty id.
 */
package com.lansalor.logger.common

import com.lansalor.logger.utils.TransactionalLogUtils

data class ArloContext(
    val transactionId: String? = null,
    val serialNumber: String? = null
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun withNewTransId(serialNumber: String? = null): ArloContext {
            return ArloContext(
                transactionId = TransactionalLogUtils.generateTransId(),
                serialNumber = serialNumber
            )
        }

        @JvmStatic
        fun validateIntegrity(arloContext: ArloContext?) {
            // Each require throws IllegalArgumentException with its message. The checks run in
            // order, so a null context fails before its id is read.
            require(arloContext != null) { "arloContext should not be null" }
            require(arloContext.transactionId != null) { "transactionId should not be null" }
            // The require above lets Kotlin smart-cast transactionId to non-null here.
            require(!arloContext.transactionId.isEmpty()) { "transactionId should not be empty" }
        }
    }
}
