/*
 * Reacts to a device boot, or to this app's package being replaced, by first checking the camera
 * SDK token. It then loads the current user's info on a background IO coroutine. Gallevo setup
 * starts through MainActivity only when the SDK is not yet initialized and the user has crash
 * detection turned on. A failed setup posts a notification, while a failed user lookup is only
 * logged.
 */
package com.lansalor.safe.dashboard.carSafety.gallevo

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.MainActivity
import com.lansalor.safe.utils.validation.CamSdkTokenValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class ZenBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        // A null context skips all work, including the wake-up log below.
        context?.let {
            CamSdkTokenValidator.checkTokenIsValid {
                // Any other action passes through the when without work but is still logged
                // afterwards.
                when (intent.action) {
                    Intent.ACTION_MY_PACKAGE_REPLACED,
                    Intent.ACTION_BOOT_COMPLETED -> {
                        ArloLog.d(TAG, "ZenBootReceiver Received Boot")
                        // The same non-null context is passed as both arguments.
                        initializeGallevoIfNeed(it, context)
                    }

                }
                ArloLog.d(TAG, "Receiver woken up by " + intent.action)
            }
        }
    }

    private fun initializeGallevoIfNeed(sdkContext: Context, context: Context) {
        // A new scope is created on each call and is not stored, so nothing here cancels it after
        // onReceive returns.
        CoroutineScope(Dispatchers.IO).launch {
            val getUserInfoUseCase = GetUserInfoUseCase(UserRepo.getInstance())
            useCaseRunner(
                this + SupervisorJob(),
                {
                    getUserInfoUseCase.invoke(AppArchitecture.getUserId())
                },
                onSuccess = { userEntity ->
                    if(!ZenManager.getInstance().isSdkInitialized(sdkContext) && userEntity?.userSettings?.crashDetection == true) {
                        ArloLog.d(TAG, "ZenBootReceiver Not Setup")
                        MainActivity.initializeGallevo(context = context, callback = { operationResult ->
                            if (operationResult.isSuccess) {
                                ArloLog.d(TAG, "Zen Drive setup Operation Result is Success")
                            } else {
                                ArloLog.d(TAG, "Zen Drive setup Operation Result is NOT A Success ${operationResult.errorCode} ${operationResult.errorMessage}")
                                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                // Posting again with the fixed id 113 replaces any earlier
                                // setup-failed notification instead of adding a second one.
                                notificationManager.notify(
                                    113,
                                    NotificationUtility.createZenSetupFailedNotification(context)
                                )
                            }
                        })
                    }
                },
                onError = { error ->
                    ArloLog.d(TAG, "get user $error")
                })
        }
    }

}
