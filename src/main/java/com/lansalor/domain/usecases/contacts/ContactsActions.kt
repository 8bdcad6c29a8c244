/*
 * Contract that the contact use cases delegate to. Every call suspends and may throw
 * LocalizedDomainError, and the three write calls report their outcome as a Boolean.
 */
package com.lansalor.domain.usecases.contacts

import com.lansalor.domain.errors.LocalizedDomainError

interface ContactsActions {
  @Throws(LocalizedDomainError::class)
  suspend fun getEmergencyContacts(): List<ContactEntity>
  @Throws(LocalizedDomainError::class)
  suspend fun createSafetyContact(contactEntity: ContactEntity): Boolean
  @Throws(LocalizedDomainError::class)
  suspend fun updateEmergencyContact(contactId: String, firstName: String, lastName: String, phoneNumber: String) : Boolean
  @Throws(LocalizedDomainError::class)
  suspend fun deleteEmergencyContact(contactId: String) : Boolean
}
