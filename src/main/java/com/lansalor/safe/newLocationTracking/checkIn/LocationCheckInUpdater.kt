/*
 * Contract for a check-in updater that is driven by update and ended through Finishable.
 */
package com.lansalor.safe.newLocationTracking.checkIn

import android.content.Context
import com.lansalor.safe.newLocationTracking.Finishable

interface LocationCheckInUpdater : Finishable<Context> {

  suspend fun update(context: Context)

}
