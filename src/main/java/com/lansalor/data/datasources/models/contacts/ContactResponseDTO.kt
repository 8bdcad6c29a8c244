/*
 * Holds one non-null contact id string; the data class gives value equality and copy().
 */
package com.lansalor.data.datasources.models.contacts

data class ContactResponseDTO(
    val contactId: String
)
