package com.lansalor.safe.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansalor.safe.R
import com.lansalor.safe.utils.Utils
import com.google.android.material.snackbar.Snackbar

/* Shows a Snackbar styled like a Toast, using a custom layout and anchored to the given view. */
fun Fragment.showMessage(message: String, anchorView: View) {
    // Nothing is shown when the fragment has no view, e.g. before onCreateView or after
    // onDestroyView.
    this.view?.let { contextView ->
        val snackView: View = layoutInflater.inflate(R.layout.snackbar_map_no_results, null)
        // The text is empty because the inflated layout carries the message instead of the default
        // snackbar text.
        val snackbar = Snackbar.make(contextView, "", Snackbar.LENGTH_LONG)
        snackView.findViewById<TextView>(R.id.messageText).text = message
        // Make the snackbar's own background transparent.
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        // The cast assumes Material's snackbar view is a SnackbarLayout; a different view type
        // would throw here.
        val snackBarLayout = snackbar.view as Snackbar.SnackbarLayout
        val bottomPadding = Utils.convertDpToPx(snackbar.context, 8f).toInt()
        // 28dp on each side and 8dp above and below, converted to pixels for the current screen
        // density.
        val SIDE_PADDING = 28
        val sidePadding = Utils.convertDpToPx(snackbar.context, SIDE_PADDING.toFloat()).toInt()
        snackBarLayout.setPadding(sidePadding, bottomPadding, sidePadding, bottomPadding)
        // Add the custom layout to the snackbar.
        snackBarLayout.addView(snackView, 0)
        // The anchor lifts the snackbar above the given view so it does not cover it.
        snackbar.anchorView = anchorView
        snackbar.show()
    }
}
