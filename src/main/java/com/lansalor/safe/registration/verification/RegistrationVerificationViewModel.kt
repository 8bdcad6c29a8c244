package com.lansalor.safe.registration.verification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.onboarding.UpdateUserInfoAndSendVerificationSMSUseCase
import com.lansalor.domain.usecases.user.onboarding.VerifyPhoneNumberUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.base.BaseViewModel

/**
 * Checks the code the backend texted to the new phone number, and asks for a new text.
 */
class RegistrationVerificationViewModel : BaseViewModel() {

    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> = _success

    private val _wrongCode = MutableLiveData<String>()
    val wrongCode: LiveData<String> = _wrongCode

    /**
     * Without a signed-in account nothing is sent.
     */
    fun verifyPhoneNumber(phoneNumber: String, code: String) {
        val credentials = credentials() ?: return
        val verifyPhoneNumberUseCase = VerifyPhoneNumberUseCase(UserRepo.getInstance())
        useCaseRunner(viewModelScope,
            { verifyPhoneNumberUseCase(VerifyPhoneNumberUseCase.Params(credentials, phoneNumber, code)) },
            onResult = { success -> _success.value = success == true },
            onError = ::handleError)
    }

    fun resendCode(phoneNumber: String) {
        val credentials = credentials() ?: return
        val params = UpdateUserInfoAndSendVerificationSMSUseCase.Params(
            credentials,
            dateOfBirth = "",
            address = "",
            phoneNumber = phoneNumber
        )
        val sendUserInformationUseCase = UpdateUserInfoAndSendVerificationSMSUseCase(UserRepo.getInstance())
        useCaseRunner(viewModelScope, { sendUserInformationUseCase(params) }, onError = ::handleError)
    }

    private fun credentials(): Pair<String, String>? =
        CommonAccountManager.getInstance().userInfo?.let { Pair(it.id, CommonAccountManager.getInstance().accessToken) }

    /**
     * A wrong code is reported through wrongCode; other errors are only logged.
     */
    private fun handleError(error: Throwable) {
        if (error is LocalizedDomainError.ArloAPIError) {
            ArloLog.d(getTAG(), "Error ${error.localizedMessage}")
            if (error.kind.errorCode == VerifyPhoneNumberUseCase.WRONG_VERIFICATION_CODE) {
                _wrongCode.value = error.localizedMessage.orEmpty()
            }
        }
    }
}
