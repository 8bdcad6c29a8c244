/*
 * Holds the signed-in user's first and last name as LiveData and fills them synchronously from the
 * shared account manager. isDataLoaded starts false and turns true only after both names are set,
 * so observers receive the names before the loaded flag. When no user info is available, nothing
 * is posted and the flag stays false.
 */
package com.lansalor.safe.registration.name

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

@Deprecated(message = "This Class is not applicable in Arlo 2.0")
class NameViewModel : BaseViewModel() {

    private val _firstName: MutableLiveData<String> = MutableLiveData()
    /**
     * Exposed as read-only LiveData; only this model writes, through the private mutable field.
     */
    val firstName : LiveData<String> = _firstName

    private val _lastName: MutableLiveData<String> = MutableLiveData()
    val lastName : LiveData<String> = _lastName

    /**
     * Starts as false so that a new observer gets a definite value at once.
     */
    private val _isDataLoaded: MutableLiveData<Boolean> = MutableLiveData(false)
    val isDataLoaded: LiveData<Boolean> = _isDataLoaded

    // Loads the signed-in user's first and last name
    fun getUserName() {
        val userInfo = CommonAccountManager.getInstance().getUserInfo()
        if (userInfo != null) {
            val userId = userInfo.id
            CommonAccountManager.getInstance().getAccessToken()
            ArloLog.d(TAG, "userID: $userId")
            // Setting value must happen on the main thread, which holds here because the fragment
            // calls this method from onStart.
            _firstName.value = userInfo.firstName
            _lastName.value = userInfo.lastName
            _isDataLoaded.value = true
        }
    }

    /**
     * Each access builds a new handler object. It logs only LocalizedDomainError.ArloAPIError and
     * drops every other exception without a trace.
     */
    private val errorHandler: CoroutineExceptionHandler
        get() = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
            override fun handleException(
                context: CoroutineContext,
                exception: Throwable
            ) {
                if (exception is LocalizedDomainError.ArloAPIError) {
                    ArloLog.d(this@NameViewModel.TAG, "Error ${exception.localizedMessage}")

                }
            }
        }

}
