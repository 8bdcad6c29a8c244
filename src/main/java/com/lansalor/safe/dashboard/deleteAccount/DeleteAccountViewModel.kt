/*
 * Runs the account-deletion use case on viewModelScope and turns its outcome into LiveData for the
 * screen. A failure can arrive in two ways: as an APIResult.Error returned by the use case, or as
 * a BaseException passed to onError. Localized errors from either path go through showError, which
 * maps the error kind to a DeleteAccountError. Success posts true to deleteSuccess.
 */
package com.lansalor.safe.dashboard.deleteAccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.DeleteAccountUseCase
import com.lansalor.domain.wrapper.APIResult
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

/**
 * Defaults to a use case built over UserRepo.getInstance(); a different one can be passed in.
 */
class DeleteAccountViewModel(
    private val deleteAccountUseCase: DeleteAccountUseCase = DeleteAccountUseCase(UserRepo.getInstance()),
) : BaseViewModel() {

    /**
     * Only true is ever posted here.
     */
    private val _deleteSuccess = MutableLiveData<Boolean>()
    val deleteSuccess: LiveData<Boolean> = _deleteSuccess

    private val _error = com.lansalor.domain.architecture.SingleLiveEvent<DeleteAccountError>()
    val error: LiveData<DeleteAccountError> = _error

    /**
     * The inputs are not checked here; the screen enables deletion only when both are non-blank.
     */
    fun deleteAccount(email: String, password: String) {
        useCaseRunner(
            viewModelScope,
            block = {
                deleteAccountUseCase.invoke(DeleteAccountUseCase.Params(email, password))
            },
            onSuccess = { result ->
                when (result) {
                    is APIResult.Error -> showError(result.exception)
                    is APIResult.Success -> _deleteSuccess.postValue(true)
                }
            },
            onError = { ex: BaseException ->
                ArloLog.w(TAG, "deleteAccount error $ex", ex)
                if (ex as? LocalizedDomainError != null) {
                    showError((ex as LocalizedDomainError))
                }
            }
        )

    }

    private fun showError(exception: LocalizedDomainError) {
        when (val kind = exception.kind) {
            is ArloAPIErrorKind.UnAuthorisedResponse -> if (kind.errorCode == "2103") {
                _error.postValue(DeleteAccountError.InvalidCredentials)
            } else {
                _error.postValue(DeleteAccountError.DeleteFailed)
            }

            is ArloAPIErrorKind.ConnectionError -> _error.postValue(DeleteAccountError.NoConnection)
            else -> _error.postValue(DeleteAccountError.DeleteFailed)
        }
    }

}
