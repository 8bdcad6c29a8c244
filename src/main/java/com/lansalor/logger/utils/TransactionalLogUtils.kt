/*
 * Builds transaction ids from a fixed prefix followed by a random UUID string, so each id differs.
 */
package com.lansalor.logger.utils

import java.util.UUID

object TransactionalLogUtils {
    @JvmStatic
    fun generateTransId(): String {
        return TRANS_PREFIX + UUID.randomUUID()
    }

    /**
     * Prefix of every generated transactionId.
     */
    private const val TRANS_PREFIX = "and!"
}
