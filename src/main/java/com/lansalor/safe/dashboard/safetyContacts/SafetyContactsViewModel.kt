/*
 * Loads emergency contacts from the shared repository instance and exposes the first two as
 * separate LiveData slots, plus a stream of error messages for the UI. Loading and deleting each
 * build a fresh use case per call and run it through useCaseRunner on viewModelScope, so the work
 * is tied to this view model's lifetime. A delete does not edit the slots locally; it reloads the
 * list instead. Both paths report failures through handleError.
 */
package com.lansalor.safe.dashboard.safetyContacts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.ContactsRepo
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.contacts.DeleteEmergencyContactUseCase
import com.lansalor.domain.usecases.contacts.GetEmergencyContactsUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

class SafetyContactsViewModel : BaseViewModel() {

    private val contactsRepo = ContactsRepo.getInstance()

    private val _firstEmergencyContact = MutableLiveData<ContactEntity>()
    val firstEmergencyContact: LiveData<ContactEntity> get() = _firstEmergencyContact

    private val _secondEmergencyContact = MutableLiveData<ContactEntity>()
    val secondEmergencyContact: LiveData<ContactEntity> get() = _secondEmergencyContact

    /**
     * Carries user-facing messages for both load and delete failures.
     */
    private val _getContactsError = MutableLiveData<String>()
    val getContactsError: LiveData<String> get() = _getContactsError

    fun getEmergencyContacts() {
        ArloLog.d(TAG, "getEmergencyContacts")


        val getEmergencyContactsUseCase =
            GetEmergencyContactsUseCase(contactsRepo)

        // A one-element list leaves the second slot null, an empty list nulls both slots, and
        // contacts after the second are ignored.
        useCaseRunner(
            viewModelScope,
            {
                getEmergencyContactsUseCase.invoke()
            },
            onSuccess = { contacts ->
                _firstEmergencyContact.value = contacts.getOrNull(0)
                _secondEmergencyContact.value = contacts.getOrNull(1)
            },
            onError = this::handleError
        )


    }

    fun deleteContact(contactEntity: ContactEntity) {
        ArloLog.d(TAG, "deleteContact")

        val deleteEmergencyContactUseCase =
            DeleteEmergencyContactUseCase(contactsRepo)

        useCaseRunner(
            viewModelScope,
            {
                // Only the contact's id is sent; the rest of the entity is not used.
                deleteEmergencyContactUseCase.invoke(
                    DeleteEmergencyContactUseCase.Params(
                        contactEntity.contactId
                    )
                )
            },
            onResult = {
                getEmergencyContacts()
            },
            onError = this::handleError
        )
    }

    private fun handleError(error: Throwable) {
        // Errors of any other type are dropped with no log and no message.
        if (error is LocalizedDomainError.ArloAPIError) {
            ArloLog.d(TAG, "Error ${error.localizedMessage}")
            // Errors with code "2008" are only logged, not shown
            if (error.kind.errorCode != "2008") {
                _getContactsError.value = error.localizedMessage
            }
        }
    }
}
