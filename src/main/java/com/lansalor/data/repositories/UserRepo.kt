package com.lansalor.data.repositories

import android.content.Context
import android.content.SharedPreferences
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionFeaturesEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionPlanEntity

class UserRepo(
    val geocoder: GeocodeProvider = GeocodeProviderImpl(),
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()
) : UserActions {

    companion object {

        private val instanceInitializer = {
            UserRepo()
        }

        /**
         * Built once on first access, with the default geocoder and exception reporter; callers
         * needing other collaborators must call the constructor directly.
         */
        val instance by lazy(instanceInitializer)

        private const val PREF_FILE_KEY = "com.lansalor.data.ARLO_PREFERENCE_FILE_KEY"

        const val USER_COMPLETED_SETUP = "user_has_completed_setup"
        const val FIREBASE_TOKEN_NEEDS_UPDATE = "firebase_token_needs_update"
        private const val HAS_ZEN_WARNINGS = "hasZenWarnings"
        private const val HAS_ZEN_ERRORS = "hasZenErrors"
    }

    /**
     * Held only in memory and not persisted; it is null again after every process restart.
     */
    override var activeUser: UserEntity? = null

    var subscriptionPlanEntity: SubscriptionPlanEntity? = null
    var subscriptionFeaturesEntity: SubscriptionFeaturesEntity? = null

    /**
     * Read while the repo is constructed, including the first access to instance, so
     * AppArchitecture.applicationContext must already be set by then or construction fails.
     */
    private val sharedPref: SharedPreferences =
        AppArchitecture.applicationContext
            .getSharedPreferences(
                PREF_FILE_KEY,
                Context.MODE_PRIVATE
            )

    override var hasCompletedSetup: Boolean
        get() {
            // Defaults to false when the key was never written, such as on a fresh install or
            // after app data is cleared.
            return sharedPref.getBoolean(USER_COMPLETED_SETUP, false)
        }
        set(hasCompletedSetup) {
            // apply() writes to disk asynchronously, but the in-memory value changes at once, so
            // the getter sees it immediately.
            sharedPref.edit().putBoolean(USER_COMPLETED_SETUP, hasCompletedSetup).apply()
        }

    override var tokenNeedsUpdate: Boolean
        get() {
            return sharedPref.getBoolean(FIREBASE_TOKEN_NEEDS_UPDATE, false)
        }
        set(needsUpdate) {
            sharedPref.edit().putBoolean(FIREBASE_TOKEN_NEEDS_UPDATE, needsUpdate).apply()
        }

}
