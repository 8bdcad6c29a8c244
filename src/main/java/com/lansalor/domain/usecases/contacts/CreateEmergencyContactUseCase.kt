/*
 * Use case that forwards the wrapped contact to ContactsActions.createSafetyContact and returns
 * its Boolean unchanged. Any error from that call propagates out of run.
 */
package com.lansalor.domain.usecases.contacts

import com.lansalor.domain.architecture.BaseUseCase

class CreateEmergencyContactUseCase(private val contactsActions: ContactsActions) :
    BaseUseCase<CreateEmergencyContactUseCase.Params, Boolean>() {

    data class Params(val contactEntity: ContactEntity)

    override suspend fun run(params: Params): Boolean {
        return contactsActions.createSafetyContact(params.contactEntity)
    }
}
