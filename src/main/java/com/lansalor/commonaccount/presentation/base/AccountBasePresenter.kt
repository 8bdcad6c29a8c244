package com.lansalor.commonaccount.presentation.base

import com.lansalor.commonaccount.presentation.base.mvp.BasePresenter
import com.lansalor.commonaccount.util.exception.OneCloudCommonException
import com.lansalor.commonaccount.util.exception.OneCloudResponseErrorException
import com.lansalor.logger.ArloLog

/**
 * Presenter for Fragments that work with the account.
 * Base Presenter which defines the `show error` strategy in [onRequestFinishedWithException].
 */
abstract class AccountBasePresenter<V : AccountBaseView> : BasePresenter<V>() {

    /**
     * Handling request errors.
     * @param tag Tag of component from which request finished with error.
     * @param error Exception thrown from request.
     */
    fun onRequestFinishedWithException(tag: String, error: Throwable) {
        // Every failure is logged with its stack trace before any view callback, so it is recorded
        // even when the view is already detached.
        ArloLog.e(tag, "Request finished with Exception", error)

        // Order matters only if one exception type extends the other; anything that is neither
        // falls through to the generic Throwable handler.
        when (error) {
            is OneCloudCommonException -> view?.showCommonError()
            is OneCloudResponseErrorException -> handleOneCloudResponseError(
                error.response
            ) { errorText ->
                onRequestFinishedWithError(errorText)
            }
            else -> view?.showError(error)
        }
    }

    /**
     * Subclasses decode the response and call onError with its message; an empty message leads to
     * the anonymous error.
     */
    protected abstract fun handleOneCloudResponseError(oneCloudResponse: Any, onError: (String) -> Unit)

    /**
     * Handling request errors.
     * @param error Error message generated from OneCloudResponseErrorException.
     */
    protected fun onRequestFinishedWithError(error: String) {
        // An empty message shows the generic anonymous text instead of a blank snackbar.
        if (error.isNotEmpty()) {
            view?.showError(error)
        } else {
            view?.showAnonymousError()
        }
    }
}
