/*
 * Declares a single finish call whose parameter type is chosen by each implementer.
 */
package com.lansalor.safe.newLocationTracking

interface Finishable<FinishParam> {
    fun finish(finishParam: FinishParam)
}
