/*
 * Wraps a list of ResponseEmergencyContactDTO records, keeping their order and any duplicates as
 * given.
 */
package com.lansalor.data.datasources.models.contacts

data class ContactsDTO(
    val contacts: List<ResponseEmergencyContactDTO>
)
