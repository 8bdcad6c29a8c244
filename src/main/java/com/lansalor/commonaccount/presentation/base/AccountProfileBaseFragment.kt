/*
 * Implements the account error view for fragments by turning each error variant into a string and
 * showing it as a snackbar on the fragment's root view. String errors, throwables, and connection,
 * anonymous and common errors all end in showMessage(View?, String), which reads the snackbar
 * colours from theme attributes. Loading shows and hides a progress dialog through Util. The two
 * re-login prompts are also handed to Util, each with a localized message.
 */
package com.lansalor.commonaccount.presentation.base

import android.app.Activity
import android.content.Context
import android.view.View
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.presentation.base.mvp.BaseViewFragment
import com.lansalor.commonaccount.presentation.extensions.snackbar.showSnackbar
import com.lansalor.commonaccount.util.getResourceFromAttr
import com.lansalor.commonaccount.util.Util

abstract class AccountProfileBaseFragment<V : AccountBaseView, P : AccountBasePresenter<V>> : BaseViewFragment<V, P>(),
    AccountBaseView {

    override fun showError(error: String) {
        showMessage(error)
    }

    protected open fun showMessage(message: String) {
        showMessage(view, message)
    }

    /**
     * Does nothing when parentView is null, for example after the fragment's view is destroyed, so
     * such errors are dropped without a snackbar.
     */
    protected open fun showMessage(parentView: View?, message: String) {
        val context: Context? = parentView?.context
        if (context != null) {
            val foregroundColor: Int =
                context.getResourceFromAttr(R.attr.cam_snack_bar_text_color)
            val backgroundColor: Int =
                context.getResourceFromAttr(R.attr.cam_snack_bar_background)
            parentView.showSnackbar(
                message,
                backgroundColor,
                foregroundColor
            )
        }
    }

    /**
     * Computed on each access, and the activity passed to Util may be null while the fragment is
     * detached.
     */
    override val isNetworkAvailable: Boolean
        get() = Util.isNetworkAvailable(activity as Activity?)

    protected open fun showError(parentView: View?, textError: String) {
        showMessage(parentView, textError)
    }

    override fun stopLoading() {
        super.stopLoading()

        // The dialog is hidden only while the activity is not finishing, and a null activity also
        // skips it because null never equals false.
        if (activity?.isFinishing == false)
            Util.hideProgressDialog()
    }

    override fun startLoading() {
        super.startLoading()
        Util.showProgressDialog(activity as Activity?, "", false)
    }

    override fun showError(throwable: Throwable) {
        // Util.NetworkErrorHandler turns the throwable into a display string, which then follows
        // the same snackbar path as a text error.
        val errorCode = Util.NetworkErrorHandler(requireContext(), throwable)
        showError(errorCode)
    }

    override fun showInternetConnectionError() {
        val errorCode = resources.getString(R.string.cam_error_server_not_responding)

        showError(errorCode)
    }

    override fun showAnonymousError() {
        val errorCode = resources.getString(R.string.cam_anonymous_error)

        showError(errorCode)
    }

    override fun showCommonError() {
        val errorCode = resources.getString(R.string.cam_common_error)

        showError(errorCode)
    }


    override fun showAccessTokenRevokeDialog() {
        Util.showAccessTokenRevokeDialog(
            activity as Context?,
            resources.getString(R.string.cam_relogin_required), null
        )
    }

    override fun showSessionExpiredDialog() {
        Util.showSessionExpiredialog(
            activity as Context?,
            resources.getString(R.string.cam_Access_token_is_expired), null
        )
    }
}
