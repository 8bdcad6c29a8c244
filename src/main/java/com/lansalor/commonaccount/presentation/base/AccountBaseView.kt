/*
 * Declares what an account presenter can ask of its view: a network check, several ways to show an
 * error, and two re-login dialogs.
 */
package com.lansalor.commonaccount.presentation.base

import com.lansalor.commonaccount.presentation.base.mvp.BaseView

interface AccountBaseView : BaseView {

    val isNetworkAvailable: Boolean

    fun showError(error: String)

    fun showError(throwable: Throwable)

    fun showInternetConnectionError()

    fun showAnonymousError()

    fun showCommonError()

    fun showAccessTokenRevokeDialog()

    fun showSessionExpiredDialog()
}
