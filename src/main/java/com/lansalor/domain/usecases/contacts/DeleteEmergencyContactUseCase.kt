/*
 * Use case whose run passes the contact id straight to ContactsActions.deleteEmergencyContact and
 * returns its Boolean. Any thrown error leaves run uncaught.
 */
package com.lansalor.domain.usecases.contacts

import com.lansalor.domain.architecture.BaseUseCase

class DeleteEmergencyContactUseCase(private val contactsActions: ContactsActions) :
    BaseUseCase<DeleteEmergencyContactUseCase.Params, Boolean>() {

    data class Params(val contactId: String)

    override suspend fun run(params: Params): Boolean {
        return contactsActions.deleteEmergencyContact(params.contactId)
    }
}
