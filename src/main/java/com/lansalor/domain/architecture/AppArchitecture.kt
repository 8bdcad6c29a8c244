package com.lansalor.domain.architecture

import android.content.Context

class AppArchitecture {

    companion object {
        /**
         * Each lateinit field throws if read before its setter runs.
         */
        private lateinit var applicationContext: Context
        lateinit var instance: AppArchitecture
        lateinit var userId: String
            private set
        lateinit var authToken: String
            private set
        lateinit var androidUUID: String
            private set

        fun setUserID(userId: String) {
            this.userId = userId
        }

        fun setAuthorizationToken(authToken: String) {
            this.authToken = authToken
        }

        fun isAuthTokenInitialized(): Boolean {
            // An empty token counts as not set, so an empty string cannot pass as authenticated.
            return ::authToken.isInitialized && authToken.length > 0
        }

        fun getApplicationContext(): Context {
            return applicationContext
        }

        fun setContext(context: Context) {
            // The first context wins. Later calls are ignored, so the stored context never changes
            // once set.
            if (!::applicationContext.isInitialized) {
                applicationContext = context
            }
        }

        fun setAndroidID(androidUUID: String) {
            this.androidUUID = androidUUID
        }
    }

}
