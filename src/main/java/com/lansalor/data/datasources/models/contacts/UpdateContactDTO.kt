/*
 * Pairs a contact id with the same three name and phone fields as EmergencyContactDTO, all
 * non-null.
 */
package com.lansalor.data.datasources.models.contacts

data class UpdateContactDTO(
    val contactId: String,
    val firstName: String,
    val lastName: String,
    val phoneNumber: String
)
