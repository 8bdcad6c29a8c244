/*
 * Handles notification action broadcasts: approve and deny actions remove the notification and
 * pass the user's choice to the PingID SDK. The action is logged first, and any exception raised
 * while handling it is printed instead of being thrown.
 */
package com.lansalor.commonaccount.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lansalor.commonaccount.singleton.PingIDSdkManager
import com.lansalor.logger.ArloLog

import syvania.PingID
import syvania.PingID.PIDActionType
import syvania.PingID.PIDActionType.PIDActionTypeApprove
import syvania.PingID.PIDActionType.PIDActionTypeDeny

class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val action = intent.action
            ArloLog.d(TAG, action)
            // An action that matches neither string, including a null action, is logged and
            // otherwise ignored.
            when (action) {
                "APPROVE_AUTHENTICATION" -> startAuthenticationAction(PIDActionTypeApprove)
                "DENY_AUTHENTICATION" -> startAuthenticationAction(PIDActionTypeDeny)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun startAuthenticationAction(actionType: PIDActionType) {
        PingIDSdkManager.getInstance().removeNotification()
        PingID.getInstance().setAuthenticationUserSelection(actionType)
    }

    companion object {
        private val TAG = NotificationActionReceiver::class.java.simpleName
    }
}
