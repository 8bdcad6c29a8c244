package com.lansalor.commonaccount.Fragment

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.presentation.extensions.snackbar.showSnackbar
import com.lansalor.commonaccount.util.getResourceFromAttr

/**
 * Wrap usual functionalities in one base class
 * This is start point to migrate to
 * [com.lansalor.commonaccount.presentation.base.mvp.BaseViewFragment]
 */
@Deprecated(
    message = "DO NOT USE IT FOR NEW CLASSES!",
    replaceWith = ReplaceWith("com.lansalor.commonaccount.presentation.base.mvp.BaseViewFragment")
)
open class CamBaseFragment : Fragment() {

    /**
     * Call [showMessage] with the error text
     */
    protected open fun showError(textError: String) {
        // Errors and messages look the same; override this to style errors differently.
        showMessage(textError)
    }

    /**
     * Find the fragment's view and call [showMessage]
     */
    protected open fun showMessage(message: String) {
        showMessage(getView(), message)
    }

    /**
     * Find context and show the message in a snackbar
     */
    protected open fun showMessage(parentView: View?, message: String) {
        // With no view there is nothing to anchor a snackbar to, so the message is silently
        // dropped, for example before the view is created or after it is destroyed.
        val context = parentView?.context ?: return
        // Colors are resolved from theme attributes, so the snackbar follows whichever theme the
        // hosting context applies.
        parentView.showSnackbar(
            message,
            context.getResourceFromAttr(R.attr.cam_snack_bar_background),
            context.getResourceFromAttr(R.attr.cam_snack_bar_text_color)
        )
    }

    /**
     * Call [showMessage] with the error text
     */
    protected open fun showError(parentView: View?, textError: String) {
        showMessage(parentView, textError)
    }
}
