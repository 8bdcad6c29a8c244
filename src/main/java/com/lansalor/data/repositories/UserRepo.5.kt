package com.lansalor.data.repositories

import android.content.SharedPreferences
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.resume

/**
 * The constructor is private, so callers obtain the shared object through the companion's
 * instance.
 */
class UserRepo private constructor(
    private val sharedPref: SharedPreferences,
    private val exceptionReporter: ExceptionReporter
): UserActions {

    override suspend fun deleteFCMToken(): Boolean {
        ArloLog.d(this.getTAG(), "Delete FCM registration token")
        // Any failure while deleting the token or storing the flag yields false
        return try {
            val firebaseInstance = FirebaseMessaging.getInstance()
            // The flag below is written only after deletion has finished, so a failed delete
            // leaves the stored flag unchanged.
            firebaseInstance.deleteToken().await()
            // apply() writes asynchronously and returns before the write reaches disk.
            sharedPref.edit()
                .putBoolean("firebase_token_needs_update", true)
                .apply()
            true
        } catch (e: Throwable) {
            false
        }
    }

    override suspend fun getFCMToken(): String {
        return suspendCancellableCoroutine { cont ->
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(fun(task: Task<String>) {
                    // An anonymous function rather than a lambda, so this bare return leaves only
                    // the listener and not the enclosing coroutine.
                    if (!task.isSuccessful) {
                        ArloLog.d("UserRepo", "Fetching FCM registration token failed ${task.exception}")
                        exceptionReporter.logMessage("getFCMToken failed: ${task.exception}")
                        return
                    }

                    task.result.also {
                        ArloLog.d("UserRepo", "UserRepo Fetching FCM registration token -")
                        cont.resume(it)
                    }
                })
        }
    }

    companion object {
        val instance: UserRepo by instanceDelegate
    }
}
