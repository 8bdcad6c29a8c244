/*
 * Holds the birthday step of registration: it exposes the active user's stored date of birth and
 * saves a new date through an update use case. When the save returns a result, user info is
 * fetched again, and only after that fetch does the save result reach success. Errors from either
 * call go to one handler, which posts nothing.
 */
package com.lansalor.safe.registration.birthday

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.onboarding.UpdateUserInfoAndSendVerificationSMSUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.base.BaseViewModel

class BirthdayViewModel : BaseViewModel() {

    private val _success = MutableLiveData<Boolean>()
    val success : LiveData<Boolean> = _success


    private val _dateOfBirth = MutableLiveData<String>()
    val dateOfBirth : LiveData<String> = _dateOfBirth

    /**
     * Posts only a non-empty stored date, so null or empty leaves the last value in place, and
     * with no active user nothing happens.
     */
    fun loadDateOfBirth() {
        UserRepo.getInstance().activeUser?.let {
            if (it.dateOfBirth.isNullOrEmpty().not()) {
                _dateOfBirth.value = it.dateOfBirth!!
            }
        }
    }

    fun saveUsersBirthday(birthday: String) {
        // Without account user info nothing runs, so neither success nor an error is posted.
        CommonAccountManager.getInstance().userInfo?.let {
            // Address and phone number are sent as empty strings, together with the given date and
            // the pair of user id and access token.
            val params = UpdateUserInfoAndSendVerificationSMSUseCase.Params(
                Pair(
                    it.id,
                    CommonAccountManager.getInstance().accessToken
                ),
                dateOfBirth = birthday,
                address = "",
                phoneNumber = ""
            )
            val saveUserBirthdayUseCase = UpdateUserInfoAndSendVerificationSMSUseCase(UserRepo.getInstance())
            useCaseRunner(viewModelScope, { saveUserBirthdayUseCase(params) },
                onResult = { success ->
                    // Refresh the user info before reporting the result
                    val getUserInfoUseCase = GetUserInfoUseCase(UserRepo.getInstance())
                    useCaseRunner(viewModelScope, { getUserInfoUseCase(AppArchitecture.userId) },
                        onResult = {
                            _success.value = success
                        }, onError = ::handleError)
                },
                onError = ::handleError)
        }
    }

    /**
     * Only API errors are logged and any other error is dropped, so observers of success see no
     * change on failure.
     */
    private fun handleError(error: Throwable) {
        if (error is LocalizedDomainError.ArloAPIError) {
            ArloLog.d(getTAG(), "Error ${error.localizedMessage}")
        }
    }

}
