/*
 * Marks the trial start as viewed by running a use case against the shared user repository, then
 * publishes the use case's Boolean result through success for the screen to observe.
 */
package com.lansalor.safe.dashboard.subscriptionStarted

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.user.subscription.SetTrialStartViewedUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

class SubscriptionStartedViewModel : BaseViewModel() {

    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> = _success

    fun setTrialStartViewed(trialStartType: String = SetTrialStartViewedUseCase.TrialStartType.TRIAL.name) {
        // Does nothing, and leaves success unset, when the repository has no subscription features
        // entity.
        UserRepo.getInstance().subscriptionFeaturesEntity ?: return
        val usecase = SetTrialStartViewedUseCase(UserRepo.getInstance())

        // Errors are only logged, so observers never receive a value for a failed call.
        useCaseRunner(
            viewModelScope,
            { usecase.invoke(SetTrialStartViewedUseCase.Params(trialStartType)) },
            onSuccess = {
                _success.value = it
            },
            onError = {
                ArloLog.d(TAG, "setTrialStartViewed error + $it")
            })
    }
}
