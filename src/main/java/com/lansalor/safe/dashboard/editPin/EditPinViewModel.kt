package com.lansalor.safe.dashboard.editPin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.pinManagment.EditPinUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

class EditPinViewModel : BaseViewModel() {

    /**
     * Holds the use case result as given, or false when the request fails for a reason other than an invalid PIN.
     */
    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> = _success

    private val _invalidPin = MutableLiveData<String>()
    val invalidPin: LiveData<String> = _invalidPin


    fun editPin(pin: String) {
        ArloLog.d(TAG, "edit Pin")

        // A new use case is built for every call, on the repository instance returned by
        // UserRepo.getInstance().
        val editPinUseCase = EditPinUseCase(UserRepo.getInstance())

        // The work runs in viewModelScope, so clearing the ViewModel cancels a request still in
        // flight.
        useCaseRunner(
            viewModelScope,
            {
                editPinUseCase(EditPinUseCase.Params(pin))
            },
            onSuccess = {
                ArloLog.d(TAG, "Pin successfully changed")
                _success.value = it
            },
            onError = ::handleError
        )
    }

    private fun handleError(error: Throwable) {
        if (error is LocalizedDomainError.ArloAPIError) {
            ArloLog.d(TAG, "Error " + error.localizedMessage)

            // Error code "1001" reaches the UI as an invalid-PIN message; any other API
            // error code, and any error that is not an ArloAPIError, is reported as a
            // failed request through success.
            when (error.kind.errorCode) {
                "1001" -> {
                    _invalidPin.value = error.localizedMessage
                }
                else -> _success.value = false
            }
        } else {
            ArloLog.d(TAG, "Error " + error.localizedMessage)
            _success.value = false
        }
    }
}
