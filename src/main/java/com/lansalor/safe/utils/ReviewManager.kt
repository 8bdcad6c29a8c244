/*
 * Runs the Google Play in-app review. It first requests ReviewInfo asynchronously, and once that
 * request succeeds it launches the review over the activity, logging either the completion or an
 * error code.
 */
package com.lansalor.safe.utils

import android.app.Activity
import android.content.Context
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory

object ReviewManager {

    private const val REVIEW_ERROR_CODE = -9999

    fun startReviewFlow(context: Context) {
        val manager = ReviewManagerFactory.create(context)
        val request = manager.requestReviewFlow()

        // The review can only be launched from an Activity, so any other context returns here
        // without adding a listener.
        val activity = context as? Activity ?: return // Ensure context is an Activity

        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result // Successfully received ReviewInfo
                ArloLog.d(TAG, "Launching review flow")
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                // This is logged whether or not a review was actually shown, because the Play API
                // does not report that.
                flow.addOnCompleteListener { _ ->
                    // The flow has finished.
                    ArloLog.d(TAG, "Review flow completed")
                }
            } else {
                // There was an error requesting the review flow.
                val errorCode = if (task.exception is ReviewException) {
                    (task.exception as ReviewException).errorCode
                } else {
                    // Only ReviewException carries a Play error code, so any other failure logs
                    // this fixed sentinel instead.
                    REVIEW_ERROR_CODE
                }
                ArloLog.d(TAG, "Error requesting review flow: $errorCode")
            }
        }
    }
}
