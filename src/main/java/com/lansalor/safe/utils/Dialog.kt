package com.lansalor.safe.utils

import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import android.content.DialogInterface.OnDismissListener
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.lansalor.safe.R

/**
 * The Dialog class wraps creation and management of [AlertDialog] elements and provides a
 * convenience interface to dialog creation.
 *
 * @param context [Context] the dialog is created in
 * @param title [String] dialog title
 * @param width [Int] window width applied on [show], `-1` by default
 * @param height [Int] window height applied on [show], `-2` by default
 */
class Dialog(
    var context: Context,
    var title: String? = null,
    var message: String? = null,
    var view: View? = null,
    var width: Int = -1,
    var height: Int = -2,
    var neutralButtonText: String? = null,
    var positiveButtonText: String? = null,
    var negativeButtonText: String? = null,
    var neutralClickListener: OnClickListener? = null,
    var positiveClickListener: OnClickListener? = null,
    var negativeClickListener: OnClickListener? = null,
    var dismissListener: OnDismissListener? = null,
    val isCancellable: Boolean = true,
) {

    /**
     * Built once in init, so later changes to the constructor properties do not reach it; only
     * width and height are read again, in show.
     */
    var alertDialog: AlertDialog


    init {
        val builder = AlertDialog.Builder(context, R.style.DialogTheme)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(isCancellable)

        // A custom view is set only when given; otherwise the dialog shows just the title and
        // message.
        view?.let { builder.setView(it) }

        // A null button text leaves that button out of the dialog.
        builder.setNeutralButton(neutralButtonText, neutralClickListener)
        builder.setPositiveButton(positiveButtonText, positiveClickListener)
        builder.setNegativeButton(negativeButtonText, negativeClickListener)

        builder.setOnDismissListener(dismissListener)

        alertDialog = builder.create()
    }

    fun show() {
        alertDialog.show()
        // Applied after show() so the window exists. -1 and -2 are MATCH_PARENT and WRAP_CONTENT
        // in window layout params.
        alertDialog.window?.setLayout(width, height)
    }



    companion object {
        fun showGenericPopup(
            context: Context,
            title: String,
            message: String? = null,
            positiveButtonText: String? = null,
            negativeButtonText: String? = null,
            positiveClickListener: OnClickListener? = null,
            negativeClickListener: OnClickListener? = null,
            dismissListener: OnDismissListener? = null,
            isCancellable: Boolean = true,
        ) {
            Dialog(
                context,
                title,
                message,
                positiveButtonText = positiveButtonText,
                negativeButtonText = negativeButtonText,
                positiveClickListener = positiveClickListener,
                negativeClickListener = negativeClickListener,
                dismissListener = dismissListener,
                isCancellable = isCancellable
            ).show()
        }


    }



    /**
     * Replaces the positive button's click handling so the dialog is only dismissed
     * after [validate] succeeds and [positiveAction] has run.
     */
    private fun validateListener(
        validate: () -> Boolean,
        positiveAction: () -> Unit
    ) {
        // getButton returns null until the dialog has been shown, so this must run after show().
        // Replacing the button's own listener stops the automatic dismiss, so the dialog stays
        // open while validate returns false.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            if (validate()) {
                positiveAction()
                alertDialog.dismiss()
            }
        }
    }


}
