/*
 * Builds the app's notice and prompt dialogs by passing localized strings and click handlers to
 * Dialog.showGenericPopup. Most are single-button notices. The rating prompt leads to a second
 * prompt when the user answers No, and either prompt starts ReviewManager's review flow when the
 * user answers Yes. The update dialog opens the given URL. Where a method takes a callback, the
 * callback runs only from the positive button.
 */
package com.lansalor.safe.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.remoteconfig.models.ForceUpdateAction
import com.lansalor.safe.R

object InfoDialogCenter {

    /**
     * Uses the same outside-service-area title as the position dialog below, but a different
     * message.
     */
    fun showHelpCannotBeSendDialog(context: Context) =
        Dialog.showGenericPopup(
            context,
            context.getString(R.string.outside_service_area_title),
            context.getString(R.string.outside_service_area_message),
            context.getString(R.string.dialog_okay)
        )

    fun showCannotDetectPositionDialog(context: Context) =
        Dialog.showGenericPopup(
            context,
            context.getString(R.string.outside_service_area_title),
            context.getString(R.string.cannot_detect_position_message),
            context.getString(R.string.dialog_okay)
        )

    fun showSendHelpNotAllowedDialog(context: Context) =
        Dialog.showGenericPopup(
            context,
            context.getString(R.string.request_not_allowed_title),
            context.getString(R.string.request_not_allowed_message),
            context.getString(R.string.dialog_okay)
        )

    /**
     * The error text is shown exactly as given, without a string lookup. The dialog is shown with
     * isCancellable set to false, and the callback is attached only to the OK button.
     */
    fun showAlarmNotCreatedError(context: Context, error: String, onPositiveClickListener: () -> Unit) =
        Dialog.showGenericPopup(
            context,
            context.getString(R.string.alert_not_created_title),
            error,
            context.getString(R.string.dialog_okay),
            positiveClickListener = { _, _ ->
                onPositiveClickListener()
            },
            isCancellable = false
        )

    fun showRatingDialog(context: Context) {
        // Each call first adds one to the stored app usage count by reading it and writing it
        // back, so a stored 3 becomes 4. This happens before the prompt appears, whatever the user
        // answers.
        PreferencesRepo
            .getInstance()
            .appUsageCount =
            PreferencesRepo.getInstance().appUsageCount + 1
        // Yes starts the Play review flow, and No opens the second prompt.
        Dialog.showGenericPopup(
            context,
            context.getString(R.string.user_feedback_title),
            positiveButtonText = context.getString(R.string.dialog_yes),
            negativeButtonText = context.getString(R.string.dialog_no),
            positiveClickListener = { _, _ ->
                ReviewManager.startReviewFlow(context)
            },
            negativeClickListener = { _, _ ->
                showSecondReviewPromptDialog(context)
            }
        )
    }

    /**
     * No negative listener is passed here, so declining this follow-up prompt starts nothing
     * further.
     */
    private fun showSecondReviewPromptDialog(context: Context) {
        Dialog.showGenericPopup(
            context,
            context.getString(R.string.user_feedback_title_two),
            positiveButtonText = context.getString(R.string.dialog_yes),
            negativeButtonText = context.getString(R.string.dialog_no),
            positiveClickListener = { _, _ ->
                ReviewManager.startReviewFlow(context)
            }
        )
    }

    /**
     * FORCE gets the force-update texts and no second button. Any other action gets the nudge
     * texts and a not-now button whose listener dismisses the dialog. Both cases pass
     * isCancellable = false.
     */
    fun showForceUpdateDialog(context: Context, action: ForceUpdateAction, url: String) {
        val title = if (action == ForceUpdateAction.FORCE) {
            context.getString(R.string.force_update_message)
        } else {
            context.getString(R.string.nudge_update_message)
        }
        val update = if (action == ForceUpdateAction.FORCE) {
            context.getString(R.string.force_update)
        } else {
            context.getString(R.string.nudge_update)
        }
        val neutral = if (action == ForceUpdateAction.FORCE) {
            null
        } else {
            context.getString(R.string.nudge_update_not_now)
        }

        // The update button opens url with ACTION_VIEW through the given context.
        val positiveListener = { _: DialogInterface, _: Int ->
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.data = Uri.parse(url)
            context.startActivity(browserIntent)
        }
        // In FORCE mode the listener is null, just as the button text is. The lambda is wrapped in
        // DialogInterface.OnClickListener only when it is present.
        val neutralListener = if (action == ForceUpdateAction.FORCE) {
            null
        } else {
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
        }

        Dialog.showGenericPopup(
            context,
            title,
            positiveButtonText = update,
            negativeButtonText = neutral,
            positiveClickListener = {dialog: DialogInterface, which: Int ->
             positiveListener.invoke(dialog, which)
            },
            negativeClickListener = neutralListener?.let { DialogInterface.OnClickListener(it) },
            isCancellable = false
        )

    }
    /**
     * onPositiveClickListener runs only from the OK button.
     */
    fun showFamilyInviteAcceptedDialog(context: Context, onPositiveClickListener: () -> Unit) {
        Dialog.showGenericPopup(
            context,
            context.getString(R.string.accepted_invite_title),
            context.getString(R.string.accepted_invite_message),
            context.getString(R.string.dialog_okay),
            positiveClickListener = { _, _ ->
                onPositiveClickListener()
            }
        )
    }
}
