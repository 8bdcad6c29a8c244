/*
 * Wraps Android view animations and one Google Maps circle animation behind static helpers that
 * take a possibly null view, a duration and completion callbacks. Most helpers return at once on a
 * null view, configure the view's ViewPropertyAnimator or a circular-reveal Animator, and run the
 * caller's lambda when the animation ends. The companion keeps a single shared pulse animator, so
 * each new map pulse cancels the previous one before creating its own circle. Width resizing goes
 * through a private Animation subclass that rewrites the view's layout params on every frame and
 * then requests a new layout.
 */
package com.lansalor.safe.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.IntEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.core.content.ContextCompat
import com.lansalor.safe.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import kotlin.math.hypot

class AnimationUtil {
    companion object {
        /**
         * Holds the one pulse animator shared by all callers; startPulsingAnimation replaces it,
         * and its update listener clears it once the owning activity is destroyed.
         */
        private var pulseAnimator: ValueAnimator? = null

        /**
         * Shrinks a circular clip centered on the view down to nothing, then hides the view and
         * calls onActionEnd. With a null view nothing runs and onActionEnd is never called.
         */
        fun circularAnimateHide(view: View?, duration: Long, onActionEnd: () -> Unit) {
            view?.let {
                // Integer halves of the current size, so the view must already be laid out; for a
                // 201 by 100 view the center is (100, 50).
                val cx = view.width / 2;
                val cy = view.height / 2;

                // Half the diagonal is the distance from the center to every corner, so the
                // starting circle covers the whole view; a 200 by 100 view gives hypot(100, 50),
                // about 111.8.
                val initialRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()

                val anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0f);
                anim.duration = duration;

                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // INVISIBLE rather than GONE keeps the view's space in the layout, and it
                        // is applied only after the clip has reached radius zero.
                        view.visibility = View.INVISIBLE
                        onActionEnd()
                    }
                })
                anim.start()
            }
        }

        fun circularAnimateReveal(view: View?, duration: Long, onActionEnd: () -> Unit) {
            view?.let {
                val cx = view.width / 2;
                val cy = view.height / 2;

                val finalRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()

                // Grows from radius 0 out to the half-diagonal, the reverse of
                // circularAnimateHide.
                val anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, finalRadius);
                // Made visible just before start, so the growing clip is what reveals the view.
                view.visibility = View.VISIBLE
                anim.duration = duration;

                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        onActionEnd()
                    }
                })
                anim.start()
            }
        }

        /**
         * Sets alpha to 0 and makes the view visible, then fades it to fully opaque. A
         * ViewPropertyAnimator starts on its own on the next frame, so no start() call is needed
         * here.
         */
        fun fadeIn(view: View?, duration: Long, onAnimationEnd: () -> Unit = {}) {
            view ?: return
            view?.alpha = 0f
            view?.visibility = View.VISIBLE
            view?.animate()
                ?.setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Animator.cancel also reports an end after the cancel callback, so a
                        // cancelled fade still runs the caller's lambda.
                        onAnimationEnd.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                ?.alpha(1f)
                ?.setDuration(duration)
        }

        /**
         * Starts from fully opaque and fades to alpha 0, over 1500 ms by default; visibility is
         * left as it was, so the transparent view still takes up layout space and receives
         * touches.
         */
        fun fadeOut(view: View?, duration: Long = 1500, onAnimationEnd: () -> Unit = {}) {
            view ?: return
            view?.alpha = 1f
            view?.animate()
                ?.setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimationEnd.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                ?.alpha(0f)
                ?.setDuration(duration)
        }

        /**
         * Moves the view so that its x position, in pixels within the parent, ends at xValue.
         */
        fun dragXAxis(view: View?, xValue: Float, duration: Long, onAnimationEnd: () -> Unit = {}) {
            view ?: return
            view?.animate()
                ?.x(xValue)?.setDuration(duration)?.setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimationEnd.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                ?.start()
        }

        /**
         * Moves by xValue relative to the current x instead; a view at x 40 given 60 ends at 100.
         */
        fun dragXAxisBy(view: View?, xValue: Float, duration: Long, onAnimationEnd: () -> Unit = {}) {
            view ?: return
            view?.animate()
                ?.xBy(xValue)?.setDuration(duration)
                ?.setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimationEnd.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                ?.start()
        }

        /**
         * Scales both axes to the same absolute factor around the view's pivot, so calling it
         * twice with 1.5 does not compound.
         */
        fun scale(view: View?, scaleAmount: Float, duration: Long, onAnimationEnd: () -> Unit = {}) {
            view ?: return
            view?.animate()
                ?.scaleX(scaleAmount)?.scaleY(scaleAmount)?.setDuration(duration)
                ?.setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimationEnd.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
        }

        /**
         * Animates translationY back to 0, returning a view moved by slideDown to its laid-out
         * position.
         */
        fun slideUp(view: View?, duration: Long, onAnimationEnd: () -> Unit = {}) {
            view ?: return
            view?.animate()
                ?.translationY(0f)?.setDuration(duration)?.setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimationEnd.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
        }

        fun slideDown(view: View?, duration: Long, onAnimationEnd: () -> Unit = {}) {
            view ?: return
            // Shifts the view down by its own height, so a view at the bottom edge of its parent
            // ends just outside it; a view not yet laid out has height 0 and does not move.
            view?.animate()
                ?.translationY(view?.height?.toFloat() ?: 0f)?.setDuration(duration)?.setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimationEnd.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
        }

        /**
         * Adds a circle at latLng in the active color and animates it growing outward while
         * fading, restarting every cycle.
         */
        fun startPulsingAnimation(context: Context, map: GoogleMap, latLng: LatLng) {
            // Only one pulse runs at a time: the previous animator is cancelled before the new
            // circle is added.
            pulseAnimator?.cancel()
            pulseAnimator = null
            // The RGB parts are split out once so that each frame can rebuild the color with a new
            // alpha.
            val color = ContextCompat.getColor(context, R.color.active_color)
            val pulseEffectColorElements =
                intArrayOf(Color.red(color), Color.green(color), Color.blue(color))
            val pulsingCircle = map.addCircle(
                CircleOptions()
                    .center(latLng)
                    .strokeWidth(1f)
                    .strokeColor(color)
                    .fillColor(color)
                    .radius(
                        Utils.convertDpToPx(
                            context,
                            15f
                        ).toDouble()
                    )
            )
            val animator = ValueAnimator()
            pulseAnimator = animator
            // The animator repeats until the pulse is started again or the activity is destroyed;
            // the circle stays on the map.
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            // Each cycle lasts two seconds. The update code reads animatedFraction, which already
            // passes through the accelerate-decelerate interpolator, so the growth is slow at both
            // ends of each cycle.
            animator.setIntValues(10, 20)
            animator.duration = 2000L
            animator.setEvaluator(IntEvaluator())
            animator.interpolator = AccelerateDecelerateInterpolator()
            // Grows the circle while fading it out on every repeat
            animator.addUpdateListener { valueAnimator: ValueAnimator ->
                if ((context as? Activity)?.isDestroyed == true) {
                    // Stops updating a circle whose activity is destroyed; a context that is not
                    // an Activity never takes this branch.
                    valueAnimator.cancel()
                    // Clears the shared field only if it still points at this animator, so a pulse
                    // started later is not dropped.
                    if (pulseAnimator === valueAnimator) pulseAnimator = null
                    return@addUpdateListener
                }
                // Circle radius is in meters and runs from 0 to 120 each cycle, so every repeat
                // starts from nothing; at fraction 0.5 it is 60.
                pulsingCircle?.radius =
                    (15 * 8 * valueAnimator.animatedFraction).toDouble()
                // Alpha falls from 128, about half opaque, down to 0; at fraction 0.5 it is 64,
                // and the same value is used for both fill and stroke.
                val alpha = (128 * (1 - valueAnimator.animatedFraction)).toInt()
                pulsingCircle?.fillColor = Color.argb(
                    alpha,
                    pulseEffectColorElements[0],
                    pulseEffectColorElements[1],
                    pulseEffectColorElements[2]
                )
                pulsingCircle?.strokeColor =
                    Color.argb(
                        alpha,
                        pulseEffectColorElements[0],
                        pulseEffectColorElements[1],
                        pulseEffectColorElements[2]
                    )
            }
            animator.start()
        }

        /**
         * Animates the view's layout width to newWidth, or with animateGradually false snaps it on
         * the first frame, and forwards the start and end events to the callbacks.
         */
        fun resizeWidth(view: View?, animateGradually: Boolean, newWidth: Int, duration: Long, onAnimationStart: () -> Unit = {}, onAnimationEnd: () -> Unit = {}) {
            view ?: return
            val resizeWidthAnimation = ResizeWidthAnimation(view, animateGradually, newWidth)
            resizeWidthAnimation.duration = duration
            view?.startAnimation(resizeWidthAnimation)
            // The Animation begins on the next drawn frame, so a listener attached right after
            // startAnimation still receives onAnimationStart.
            resizeWidthAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    onAnimationStart.invoke()
                }

                override fun onAnimationEnd(animation: Animation?) {
                    onAnimationEnd.invoke()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }

        /**
         * An Animation whose transformation step rewrites layout params instead of a matrix, so
         * the parent lays the view out again at each new width.
         */
        private class ResizeWidthAnimation internal constructor(
            private val mView: View,
            private val animateGradually: Boolean,
            private val mWidth: Int
        ) :
            Animation() {
            /**
             * Start size is read at construction, when resizeWidth is called, not when the first
             * frame runs.
             */
            private val mStartWidth: Int = mView.width
            private val mHeight: Int = mView.height

            /**
             * Tells the framework that this animation changes the view's bounds.
             */
            override fun willChangeBounds(): Boolean {
                return true
            }

            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                // Linear blend between the captured start width and the target: from 100 to 300 at
                // interpolatedTime 0.25 gives 150.
                if (animateGradually) {
                    // Pins the height to the captured pixel height, which replaces a wrap_content
                    // or match_parent setting with a fixed value.
                    mView.layoutParams.height = mHeight
                    mView.layoutParams.width =
                        (mStartWidth + (mWidth - mStartWidth) * interpolatedTime).toInt()
                } else {
                    // Without gradual mode the target is written on every frame, so the width
                    // jumps at once and stays there.
                    mView.layoutParams.width = mWidth
                }
                // Changing layoutParams fields in place does not trigger a layout by itself, so
                // this call is what makes the new width show.
                mView.requestLayout()
            }

        }
    }

}
