/*
 * Forwards an emergency contact's id, first name, last name and phone number to ContactsActions
 * and returns its Boolean result through the BaseUseCase run hook.
 */
package com.lansalor.domain.usecases.contacts

import com.lansalor.domain.architecture.BaseUseCase

class UpdateEmergencyContactUseCase(
    private val contactsActions: ContactsActions
) : BaseUseCase<UpdateEmergencyContactUseCase.Params, Boolean>() {
    data class Params(
        val contactId: String,
        val firstName: String,
        val lastName: String,
        val phoneNumber: String
    )

    /**
     * Params fields are passed positionally, so their order must match the updateEmergencyContact
     * signature.
     */
    override suspend fun run(params: Params): Boolean {
        return contactsActions.updateEmergencyContact(
            params.contactId,
            params.firstName,
            params.lastName,
            params.phoneNumber
        )
    }
}
