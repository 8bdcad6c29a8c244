/*
 * Turns a contacts DTO into a list of ContactEntity, one per contact and in the same order. Names
 * are trimmed and the tracking mode is resolved through enumOf.
 */
package com.lansalor.data.mappers

import com.lansalor.data.datasources.models.contacts.ContactsDTO
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.contacts.TrackingModeType

object ContactsMapper {

    fun convertContactsDTOToContactsEntity(
        contactsDTO: ContactsDTO
    ) = contactsDTO.run {
        val contactsList = mutableListOf<ContactEntity>()
        contacts.forEach {
            // Only leading whitespace is trimmed. A null last name becomes an empty string, and
            // the fifth constructor argument is always null.
            contactsList.add(ContactEntity(
                it.id,
                it.firstName.trimStart().toString(),
                it.lastName?.trimStart()?.toString() ?: "",
                it.phone,
                null,
                it.isAdmin,
                TrackingModeType.enumOf(it.trackingMode)
            ))
        }

        contactsList
    }
}
