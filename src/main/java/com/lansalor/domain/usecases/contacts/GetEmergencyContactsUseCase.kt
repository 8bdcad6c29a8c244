/*
 * Use case that takes Unit as input and returns the emergency contact list from ContactsActions.
 */
package com.lansalor.domain.usecases.contacts

import com.lansalor.domain.architecture.BaseUseCase

class GetEmergencyContactsUseCase(private val contactsActions: ContactsActions) :
    BaseUseCase<Unit, List<ContactEntity>>() {
  /**
   * Any LocalizedDomainError from the fetch escapes run.
   */
  override suspend fun run(params: Unit) = contactsActions.getEmergencyContacts()

  companion object{
    const val ENDPOINT_ERROR_SUBSCRIPTION_NEEDED = "2008"
  }
}
