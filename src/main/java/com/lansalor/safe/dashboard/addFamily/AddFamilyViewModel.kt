/*
 * Checks a phone number entered for a new family member, turns it into its US national digits and
 * invites that contact into the active user's family. The result is posted through the
 * _saveContactError and _saveContactSuccessful holders inherited from AddContactViewModel. Both
 * repositories default to their shared instances, and other implementations can be passed to the
 * constructor.
 */
package com.lansalor.safe.dashboard.addFamily

import androidx.lifecycle.viewModelScope

import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.InviteFamilyMemberUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.AddContactViewModel
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

class AddFamilyViewModel(
        private val userActions: UserActions = UserRepo.getInstance(),
        private val familyActions: FamilyActions = FamilyRepo.getInstance()
) : AddContactViewModel() {
    /**
     * If there is no active user or no singleFamilyId, nothing is posted, neither success nor
     * error.
     */
    override fun saveContact(contactEntity: ContactEntity) {
        val phoneUtil = PhoneNumberUtil.getInstance()
        // Input is parsed with "US" as the default region, so a number without a country code is
        // read as a US number. Input that cannot be parsed shows the invalid-number message.
        val phone = try {
            phoneUtil.parse(contactEntity.phone, "US")
        } catch (e: NumberParseException) {
            _saveContactError.value =
                    AppArchitecture.applicationContext.getString(R.string.add_safety_contact_invalid_number)
            return
        }

        when {
            // Parsing can succeed for a number that is still not valid for the US, for example one
            // with another country's code. Such a number gets the same invalid-number message.
            !phoneUtil.isValidNumberForRegion(phone, "US") -> {
                _saveContactError.value =
                        AppArchitecture.applicationContext.getString(R.string.add_safety_contact_invalid_number)
            }
            else -> {
                // nationalNumber drops the country code, so "+1 650-253-0000" is stored as
                // "6502530000".
                val entity = contactEntity.copy(phone = phone.nationalNumber.toString())
                userActions.getActiveUser()?.singleFamilyId?.let { familyID ->
                    val inviteFamilyMemberUseCase = InviteFamilyMemberUseCase(familyActions)
                    // The use case runs in viewModelScope, so it is cancelled when this ViewModel
                    // is cleared.
                    useCaseRunner(
                            viewModelScope,
                            block = { inviteFamilyMemberUseCase(InviteFamilyMemberUseCase.Params(familyID, entity)) },
                            onSuccess = {
                                ArloLog.d(TAG, "Invited member successfully $it")
                                _saveContactSuccessful.value = it
                            },
                            onError = { handleError(it) }
                    )
                }
            }
        }
    }

    /**
     * Only an ArloAPIError posts its message. Any other Throwable matches no branch, so no error
     * is shown.
     */
    private fun handleError(error: Throwable) {
        when (error) {
            is LocalizedDomainError.ArloAPIError -> {
                ArloLog.d(TAG, "Error ${error.localizedMessage}")
                _saveContactError.value = error.localizedMessage
            }
        }
    }

}
