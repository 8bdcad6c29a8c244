/*
 * Fades one of a plotted marker's two pulsing overlays in and out endlessly, keeping one animator
 * per marker instance; isSelected picks which overlay pulses while the other stays hidden.
 */
package com.lansalor.safe.map

import android.animation.IntEvaluator
import android.animation.ValueAnimator
import java.util.IdentityHashMap

import com.lansalor.safe.dashboard.familySafety.PlottedMarker

class PulsePlottedMarkerAnimator {

    /**
     * Keyed by reference identity, so two markers that compare equal still each keep their own
     * animator.
     */
    private val animators = IdentityHashMap<PlottedMarker, ValueAnimator>()

    fun pulseMarker(plottedMarker: PlottedMarker, isSelected: Boolean) {
        // The animator is kept per marker, so a new pulse on the same marker stops the previous one.
        animators.remove(plottedMarker)?.cancel()
        val animator = ValueAnimator()
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = ValueAnimator.INFINITE

        animator.setIntValues(ALPHA_START, ALPHA_END)
        animator.duration = ANIMATION_DURATION
        animator.setEvaluator(IntEvaluator())

        animator.addUpdateListener { valueAnimator ->
            val alpha = valueAnimator.animatedFraction
            val selectedAlpha: Float = if (isSelected) alpha else 0f
            val deselectedAlpha: Float = if (isSelected) 0f else alpha
            plottedMarker.pulsingSelectedMarker.alpha = selectedAlpha
            plottedMarker.pulsingDeselectedMarker.alpha = deselectedAlpha
        }
        animators[plottedMarker] = animator
        animator.start()
    }

    companion object {
        private const val ALPHA_START = 10
        private const val ALPHA_END = 20
        private const val ANIMATION_DURATION = 1000L
    }
}
