/*
 * Handles approve or deny taps on a pairing notification without showing any UI. The action string
 * from the intent is turned into a numeric code and stored in the shared
 * Constants.NOTIFICATION_ACTION. The notification is then removed, and the activity currently
 * tracked by CommonAccountManager is launched again. The activity finishes right after this in
 * onCreate.
 */
package com.lansalor.commonaccount.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.singleton.PingIDSdkManager
import com.lansalor.commonaccount.util.Constants
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

class NotificationActionActivity : AppCompatActivity() {
    companion object {
        private const val ACTION_TYPE_KEY = "action_type_key"
        private const val NOTIFICATION_APPROVE_PAIRING_ACTION = 1
        private const val NOTIFICATION_DENY_PAIRING_ACTION = 2
        const val TRUST_LEVEL = "TRUST_LEVEL"
        /**
         * CLEAR_TASK together with NEW_TASK lets this start from a context that is not an activity
         * and replaces the existing task. actionType must be "APPROVE_PAIRING" or "DENY_PAIRING"
         * to have any effect.
         */
        fun getIntent(context: Context, actionType: String): Intent {
            return Intent(context, NotificationActionActivity::class.java).also {
                it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                it.putExtra(ACTION_TYPE_KEY, actionType)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleAction(intent.getStringExtra(ACTION_TYPE_KEY))
        // Finishing straight after handling keeps this activity off the back stack.
        finish()
    }

    private fun handleAction(action: String?) {
        if (action == null) {
            ArloLog.e(TAG, "Notification Action is null")
            return
        }

        // Any other string matches no branch, so it is ignored without logging.
        when (action) {
            "APPROVE_PAIRING" -> {
                // The stored code is 1 for approve and 2 for deny. It is set before the relaunch,
                // so it is already in place when the new screen starts.
                Constants.NOTIFICATION_ACTION = NOTIFICATION_APPROVE_PAIRING_ACTION
                startPairingAction()
            }

            "DENY_PAIRING" -> {
                Constants.NOTIFICATION_ACTION = NOTIFICATION_DENY_PAIRING_ACTION
                startPairingAction()
            }
        }
    }

    /**
     * The notification is removed even when the current activity matches no case. A match starts a
     * fresh instance of that same activity class from it.
     */
    private fun startPairingAction() {
        val currentActivity = CommonAccountManager.getInstance().currentActivity
        PingIDSdkManager.getInstance().removeNotification()
        when (currentActivity) {
            is MultiFactorAuthentication -> {
                currentActivity.startActivity(Intent(currentActivity, MultiFactorAuthentication::class.java))
            }
            is LoginActivity -> {
                currentActivity.startActivity(Intent(currentActivity, LoginActivity::class.java))
            }
            is MFASettingsActivity -> {
                currentActivity.startActivity(Intent(currentActivity, MFASettingsActivity::class.java))
            }
            else -> {
                ArloLog.e(TAG, "unknown action type: $currentActivity")
                return
            }
        }
    }
}
