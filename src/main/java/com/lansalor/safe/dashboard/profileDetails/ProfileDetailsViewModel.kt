/*
 * Holds the user shown on the profile details screen in LiveData that only this class can write.
 * getUserInfo reads the repository's active user at once. refreshUserInfo runs GetUserInfoUseCase
 * in viewModelScope for AppArchitecture.userId and posts the result to the same LiveData, or logs
 * a failure.
 */
package com.lansalor.safe.dashboard.profileDetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

class ProfileDetailsViewModel : BaseViewModel() {
    private val _user = MutableLiveData<UserEntity>()
    val user: LiveData<UserEntity>
        get() = _user

    fun getUserInfo() {
        val user = UserRepo.getInstance().getActiveUser()
        if (user != null) {
            // Sets value directly rather than posting it, so this must be called on the main
            // thread.
            _user.value = user
        }
    }

    fun refreshUserInfo() {
        val getUserUseCase: GetUserInfoUseCase = GetUserInfoUseCase(UserRepo.getInstance())
        // The work is tied to viewModelScope, which is cancelled when the view model is cleared.
        // The error handler only logs, so _user keeps its previous value.
        useCaseRunner(
            viewModelScope,
            { getUserUseCase(AppArchitecture.userId) },
            onSuccess = { user -> _user.value = user },
            onError = { error -> ArloLog.d(TAG, "getUser $error") }
        )
    }
}
