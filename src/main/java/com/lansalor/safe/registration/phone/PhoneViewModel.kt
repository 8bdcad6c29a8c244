package com.lansalor.safe.registration.phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.onboarding.UpdateUserInfoAndSendVerificationSMSUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.base.BaseViewModel

/**
 * Sends the user's phone number to the backend, which then texts the verification code to it.
 */
class PhoneViewModel : BaseViewModel() {

    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> = _success

    /**
     * Without a signed-in account nothing is sent and success is never updated.
     */
    fun sendUserInformation(phoneNumber: String) {
        CommonAccountManager.getInstance().userInfo?.let {
            val params = UpdateUserInfoAndSendVerificationSMSUseCase.Params(
                Pair(it.id, CommonAccountManager.getInstance().accessToken),
                dateOfBirth = "",
                address = "",
                phoneNumber = phoneNumber
            )
            val sendUserInformationUseCase = UpdateUserInfoAndSendVerificationSMSUseCase(UserRepo.getInstance())
            useCaseRunner(viewModelScope, { sendUserInformationUseCase(params) },
                onResult = { success -> _success.value = success == true },
                onError = ::handleError)
        }
    }

    /**
     * Only API errors are logged; success stays unchanged on any failure.
     */
    private fun handleError(error: Throwable) {
        if (error is LocalizedDomainError.ArloAPIError) {
            ArloLog.d(getTAG(), "Error ${error.localizedMessage}")
        }
    }
}
