/*
 * Shows a centered dialog on a transparent window with a title and an optional image, and the
 * dialog dismisses itself after two seconds. The AlertDialog is created together with the
 * instance. show then inflates the layout, fills it in, sizes the window to its content, shows the
 * dialog and schedules the dismissal. showPopup builds an instance and shows it in a single call.
 */
package com.lansalor.safe.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansalor.safe.R

class TranslucentDialog(
    var activity: Activity,
    var title: String? = null,
    var resId: Int? = null
) {

    private var alertDialog: AlertDialog = AlertDialog.Builder(activity).create()

    companion object {
        fun showPopup(activity: Activity, title: String, resId: Int? = null) {
            TranslucentDialog(activity, title, resId).show()
        }
    }

    fun show() {
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_translucent, null)
        // With an image, the container gets 16 dp of padding at the sides and 30 dp at the top and
        // bottom. Without an image, the image view is set to GONE so it takes no space, and the
        // padding is 16 dp on all sides.
        if (resId != null) {
            // resId is a mutable property, so smart casting does not apply after the null check
            // and the non-null assertion is required.
            dialogView.findViewById<ImageView>(R.id.image).setImageResource(resId!!)
            val paddingHorizontal = Utils.convertDpToPx(activity, 16f).toInt()
            val paddingVertical = Utils.convertDpToPx(activity, 30f).toInt()
            dialogView.findViewById<ConstraintLayout>(R.id.custom_alert_container).setPadding(
                paddingHorizontal,
                paddingVertical,
                paddingHorizontal,
                paddingVertical
            )
        }else{
            dialogView.findViewById<ImageView>(R.id.image).visibility = View.GONE
            val padding = Utils.convertDpToPx(activity, 16f).toInt()
            dialogView.findViewById<ConstraintLayout>(R.id.custom_alert_container).setPadding(
                padding,
                padding,
                padding,
                padding
            )
        }

        dialogView.findViewById<TextView>(R.id.title).text = title

        val window = alertDialog.window
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)

        // A transparent window background leaves only the inflated layout's own drawing visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Zero view spacing stops the dialog from adding its own insets around the custom layout.
        alertDialog.setView(dialogView, 0, 0, 0, 0)

        alertDialog.show()

        // Closes itself after 2000 ms on the main thread, while the activity is still alive and
        // the dialog is still showing.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!activity.isFinishing && !activity.isDestroyed && alertDialog.isShowing) {
                alertDialog.dismiss()
            }
        }, 2000)
    }
}
