/*
 * Validates a contact's phone number as a US number. When it is valid, the contact is stored
 * through CreateEmergencyContactUseCase with the phone reduced to its national digits. Outcomes
 * reach the screen through _saveContactSuccessful and _saveContactError. An invalid number sets
 * the error without calling the use case.
 */
package com.lansalor.safe.dashboard.addContact

import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.ContactsRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.contacts.CreateEmergencyContactUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.AddContactViewModel
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

class AddSafetyContactViewModel : AddContactViewModel() {

    private val contactsRepo: ContactsRepo = ContactsRepo.getInstance()

    override fun saveContact(contactEntity: ContactEntity) {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        // Numbers without a leading + are read as US. A number with another country code parses,
        // but then fails isValidNumberForRegion for US and is rejected.
        val regionCode = "US"
        val phone: Phonenumber.PhoneNumber? = try {
            phoneNumberUtil.parse(contactEntity.phone, regionCode)
        } catch (e: NumberParseException) {
            null
        }
        if (phone == null || !phoneNumberUtil.isValidNumberForRegion(phone, regionCode)) {
            _saveContactError.value =
                    AppArchitecture.applicationContext.getString(R.string.add_safety_contact_invalid_number)
            return
        }

        // nationalNumber is a Long. For input "+1 (212) 555-0100" that passes validation, the
        // saved phone is "2125550100", with no country code or punctuation.
        val entity = contactEntity.copy(phone = phone.nationalNumber.toString())
        val createEmergencyContactUseCase = CreateEmergencyContactUseCase(contactsRepo)
        useCaseRunner(viewModelScope, {
            createEmergencyContactUseCase(CreateEmergencyContactUseCase.Params(entity))
        },
                onSuccess = { success ->
                    ArloLog.d(TAG, "Save contact successfully $success")
                    _saveContactSuccessful.value = success
                },
                onError = this::handleError)
    }

    /**
     * Only LocalizedDomainError.ArloAPIError sets _saveContactError, using its localized message.
     * Any other Throwable matches no branch of the when and changes nothing.
     */
    internal fun handleError(error: Throwable) {
        when (error) {
            is LocalizedDomainError.ArloAPIError -> {
                ArloLog.d(TAG, "Error ${error.localizedMessage}")
                _saveContactError.value = error.localizedMessage
            }
        }
    }

}
