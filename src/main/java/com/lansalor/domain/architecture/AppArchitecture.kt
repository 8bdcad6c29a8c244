/*
 * Holds process-wide state in a companion object: application context, user id, auth token and
 * device UUID. Each is lateinit, so reading one before its setter runs throws
 * UninitializedPropertyAccessException.
 */
package com.lansalor.domain.architecture

import android.content.Context

class AppArchitecture {

    companion object {
        /**
         * JvmName renames the generated getter so it does not clash on the JVM with the explicit
         * getApplicationContext(); the other renamed getters avoid the same clash.
         */
        @get:JvmName("applicationContextValue")
        lateinit var applicationContext: Context
            private set
        lateinit var instance: AppArchitecture
        @get:JvmName("userIdValue")
        lateinit var userId: String
            private set
        @get:JvmName("authTokenValue")
        lateinit var authToken: String
            private set
        @get:JvmName("androidUUIDValue")
        lateinit var androidUUID: String
            private set

        fun getUserId() = userId

        fun getAuthToken() = authToken

        fun getAndroidUUID() = androidUUID

        fun setUserID(userId: String) {
            this.userId = userId
        }

        fun setAuthorizationToken(authToken: String) {
            this.authToken = authToken
        }

        /**
         * Returns false both when the token was never set and when it was set to an empty string.
         */
        fun isAuthTokenInitialized(): Boolean {
            return ::authToken.isInitialized && authToken.length > 0
        }

        fun getApplicationContext(): Context {
            return applicationContext
        }

        fun setContext(context: Context) {
            // Only the first context is kept, and later calls are ignored.
            if (!::applicationContext.isInitialized) {
                applicationContext = context
            }
        }

        fun setAndroidID(androidUUID: String) {
            this.androidUUID = androidUUID
        }
    }

}
