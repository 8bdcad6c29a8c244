/*
 * Runs PIN creation and PIN editing on viewModelScope and reports the outcome through two LiveData
 * streams. A successful create stores a pinCreated flag in preferences and then starts creating a
 * default family, so success reflects the family request rather than the PIN request. A successful
 * edit posts its use case result straight to success. Failures from all three requests go through
 * handleError, which either fills invalidPin or sets success to false.
 */
package com.lansalor.safe.pinTraining.createPin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.family.CreateFamilyUseCase
import com.lansalor.domain.usecases.user.pinManagment.CreatePinUseCase
import com.lansalor.domain.usecases.user.pinManagment.EditPinUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

@Deprecated("This Class is not applicable in Arlo 2.0")
class CreatePinViewModel : BaseViewModel() {

    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> = _success

    private val _invalidPin = MutableLiveData<String>()
    /**
     * Holds the localized message of an API error whose code is "1001", for display to the user.
     */
    val invalidPin: LiveData<String> = _invalidPin

    fun createPin(pin: String) {
        ArloLog.d(TAG, "create Pin")
        // A fresh use case is built on every call, so no state carries over between attempts.
        val createPinUseCase = CreatePinUseCase(UserRepo.getInstance())
        // pinCreated is written before the family request starts, so it stays true even if that
        // request later fails.
        useCaseRunner(viewModelScope,
            block = { createPinUseCase(CreatePinUseCase.Params(pin)) },
            onSuccess = {
                ArloLog.d(TAG, "Pin successfully created")
                PreferencesRepo.getInstance().pinCreated = true
                createDefaultFamilyForUser()
            },
            onError = { handleError(it) })
    }

    fun editPin(pin: String) {
        ArloLog.d(TAG, "edit Pin")
        val editPinUseCase = EditPinUseCase(UserRepo.getInstance())
        useCaseRunner(viewModelScope,
            block = { editPinUseCase(EditPinUseCase.Params(pin)) },
            onSuccess = {
                ArloLog.d(TAG, "Pin successfully changed")
                _success.value = it
            },
            onError = { handleError(it) })
    }

    private fun createDefaultFamilyForUser() {
        val createFamilyUseCase = CreateFamilyUseCase(FamilyRepo.getInstance())
        // User info is read once, before the coroutine is launched.
        val userInfo = CommonAccountManager.getInstance().getUserInfo()
        useCaseRunner(viewModelScope,
            block = { createFamilyUseCase(CreateFamilyUseCase.Params("${userInfo?.firstName}'s family")) },
            onSuccess = {
                ArloLog.d(TAG, "Pin successfully changed")
                _success.value = it
            },
            onError = { handleError(it) })

    }

    private fun handleError(error: Throwable) {
        // Errors that are not ArloAPIError are logged and reported as an unsuccessful result
        // through success.
        when (error) {
            is LocalizedDomainError.ArloAPIError -> {
                ArloLog.d(TAG, "Error ${error.localizedMessage}")
                // API errors with any other code are only logged, so neither LiveData changes and
                // observers receive nothing.
                if (error.kind.errorCode == "1001")
                    _invalidPin.value = error.localizedMessage
            }
            else -> {
                ArloLog.d(TAG, "Error ${error.localizedMessage}")
                // Reports the failure as an unsuccessful result through the same stream used for
                // success.
                _success.value = false
            }
        }
    }


}
