/*
 * Holds only a single non-null contact id string.
 */
package com.lansalor.data.datasources.models.contacts

data class DeleteContactDTO(
    val contactId: String
)
