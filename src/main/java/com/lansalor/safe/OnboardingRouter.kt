/*
 * Finishes every activity in the onboarding activity's affinity, doing nothing once the weakly
 * held activity has been collected.
 */
package com.lansalor.safe

import com.lansalor.safe.onboarding.OnboardingActivity
import java.lang.ref.WeakReference

class OnboardingRouter internal constructor(activity: OnboardingActivity) {

    private val activityRef = WeakReference(activity)

    fun finishAll() {
        activityRef.get()?.finishAffinity()
    }
}
