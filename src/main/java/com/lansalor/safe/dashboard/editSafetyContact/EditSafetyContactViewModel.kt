/*
 * Lets the edit-safety-contact screen rename or delete a contact and reports the outcome through
 * two observable events. Each call builds a fresh use case over one shared contacts repository and
 * runs it in viewModelScope through useCaseRunner. A successful update or delete emits true on
 * success. A blank first name emits its status on validateStatus. Errors are only logged and emit
 * nothing.
 */
package com.lansalor.safe.dashboard.editSafetyContact

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.lansalor.data.repositories.ContactsRepo
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.contacts.DeleteEmergencyContactUseCase
import com.lansalor.domain.usecases.contacts.UpdateEmergencyContactUseCase
import com.lansalor.domain.usecases.contacts.ValidateEmergencyContactStatus
import com.lansalor.domain.usecases.contacts.ValidateEmergencyContactUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

class EditSafetyContactViewModel : BaseViewModel() {
    /**
     * Both update and delete set this to true, so observers cannot tell which action finished. The
     * shown code never sets false.
     */
    private val _success = SingleLiveEvent<Boolean>()
    val success : LiveData<Boolean> = _success

    /**
     * Only the FIRST_NAME_BLANK status is sent here.
     */
    private val _validateResult = SingleLiveEvent<ValidateEmergencyContactStatus>()
    val validateStatus : LiveData<ValidateEmergencyContactStatus> = _validateResult

    /**
     * Fetched once for each ViewModel and shared by every use case it builds.
     */
    private val contactsRepo = ContactsRepo.getInstance()

    fun updateSafetyContact(contactEntity: ContactEntity, firstName: String, lastName: String) {
        // Only the names change: the id and phone are copied from the existing entity.
        val params = UpdateEmergencyContactUseCase.Params(
            contactEntity.contactId,
            firstName,
            lastName,
            contactEntity.phone
        )

        // The validating use case wraps the update, and the status it returns decides which event
        // fires.
        val validateEmergencyContactUseCase = ValidateEmergencyContactUseCase(UpdateEmergencyContactUseCase(contactsRepo))

        useCaseRunner(
            viewModelScope,
            block = { validateEmergencyContactUseCase(params) },
            onSuccess = { status ->
                when (status) {
                    ValidateEmergencyContactStatus.VALID -> {
                        ArloLog.d(this.TAG, "updateContact")
                        // postValue schedules delivery on the main thread, while the other
                        // branches set value, which takes effect at once.
                        _success.postValue(true)
                    }

                    // Any status other than VALID or FIRST_NAME_BLANK is dropped with no event.
                    ValidateEmergencyContactStatus.FIRST_NAME_BLANK -> {
                        _validateResult.value = status
                    }

                    else -> {
                    }
                }

            },
            onError = { error ->
                ArloLog.d(this.TAG, "updateContact error $error")
            }
        )
    }

    /**
     * The delete goes by contactId alone, and its success reuses the same success event as update.
     */
    fun deleteSafetyContact(contactEntity: ContactEntity) {
        ArloLog.d(TAG, "deleteContact")
        val deleteEmergencyContactUseCase = DeleteEmergencyContactUseCase(contactsRepo)

        useCaseRunner(
            viewModelScope,
            block = { deleteEmergencyContactUseCase(DeleteEmergencyContactUseCase.Params(contactEntity.contactId)) },
            onSuccess = { _success.value = true },
            onError = { error ->
                ArloLog.d(this.TAG, "deleteContact error $error")
            }
        )
    }
}
