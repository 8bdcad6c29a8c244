/*
 * A layered circular alarm button that turns press-and-hold touches on its inner circle into
 * listener callbacks with haptic pulses, and plays expand, collapse, ripple and full-screen
 * animations. Construction inflates the layout, looks up the ring and circle views, gets the
 * vibrator and calls activateButton, which builds the ripple views and installs the touch handler.
 * Touches are consumed but ignored until setListener has run. The gesture state in isTriggered,
 * timeAtPress and timeLastActionUp is shared between the touch handler and
 * callOnReleaseWithDelayCheck, and callers drive the red expand and full-screen steps themselves.
 */
package com.lansalor.safe.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.safe.R
import com.lansalor.safe.utils.AnimationUtil
import com.lansalor.safe.utils.Utils

class AlertButton : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private lateinit var view: View

    private lateinit var innerRing: View
    private lateinit var outerRing: View
    private lateinit var innerCircle: View
    private lateinit var outerCircle: View
    private lateinit var buttonTextGroup: View

    /**
     * lateinit with no default, so methods that call it directly (callOnReleaseWithDelayCheck,
     * expandInnerCircleToFullScreen) throw UninitializedPropertyAccessException if setListener was
     * never called.
     */
    private lateinit var listener: AlertButtonListener

    private var animatorSet: AnimatorSet? = null
    private val rippleViewList = ArrayList<RippleView>()
    /**
     * Guards startRippleAnimation and stopRippleAnimation so repeated calls do not restart or
     * re-end animatorSet.
     */
    private var isRippleAnimationRunning = false
    private var rippleStrokeWidth = 0f

    /**
     * Set only by the delayed callback posted on ACTION_DOWN, which tells ACTION_UP whether the 3
     * s hold completed.
     */
    private var isTriggered = false
    private var timeAtPress = 0L
    private var timeLastActionUp = 0L
    /**
     * Window in milliseconds after an ACTION_UP during which callOnReleaseWithDelayCheck
     * suppresses onRelease.
     */
    private val timeReleaseDelay = 1000L

    private var vibratorService: Vibrator? = null

    private val innerCircleAnimateDuration = 1000L
    private val innerCircleAnimateFullScreenDuration = 1000L
    private val innerRingAnimateDuration = 1100L
    private val outerRingAnimateDuration = 1250L

    init {
        init()
    }

    private fun init() {
        view = LayoutInflater.from(context).inflate(R.layout.view_alert_button, this, true)

        innerRing = view.findViewById(R.id.animated_view_inner_ring)
        outerRing = view.findViewById(R.id.animated_view_outer_ring)
        outerCircle = view.findViewById(R.id.animated_view_outer_circle)
        innerCircle = view.findViewById(R.id.animated_view_inner_circle)
        buttonTextGroup = view.findViewById(R.id.button_text_group)

        if (!isInEditMode) {
            // Skipped in the layout editor, so vibratorService stays null there and every
            // vibration call is a no-op through the safe calls.
            vibratorService = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        }

        activateButton()
    }

    fun activateButton() {
        // Each call builds new ripple views and replaces animatorSet before the touch handler is
        // set.
        initRippleView()

        innerCircle.setOnTouchListener { _, event ->
            if (this::listener.isInitialized) {
                val action = event.action
                when(action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Repeat index 0 loops the whole waveform: a 50 ms pulse at amplitude 150,
                        // then 950 ms off, so one pulse per second until cancel() on release or
                        // cancel.
                        val periods = longArrayOf(50, 950)
                        val amplitudes = intArrayOf(150, 0)
                        val effect = VibrationEffect.createWaveform(periods, amplitudes, 0)
                        vibratorService?.cancel()
                        vibratorService?.vibrate(effect)
                        isTriggered = false
                        listener.onPress()
                        // Holding the button for 3 seconds triggers the alarm
                        handler.postDelayed({
                            isTriggered = true
                            listener.onTriggered()
                        }, 3000)

                        timeAtPress = System.currentTimeMillis()
                    }

                    MotionEvent.ACTION_UP -> {
                        view.performClick()
                        vibratorService?.cancel()
                        if (isTriggered) {
                            listener.onTriggerRelease()
                        } else if (System.currentTimeMillis() - timeAtPress <= 500) {
                            listener.onTriggerRelease()
                            handler.removeCallbacksAndMessages(null)
                        } else {
                            // A hold between 500 ms and 3 s that was let go: onRelease may fire,
                            // the label comes back, and the visuals return to blue.
                            callOnReleaseWithDelayCheck()
                            buttonTextGroup.visibility = View.VISIBLE

                            collapseAnimation()
                            handler.removeCallbacksAndMessages(null)
                        }

                        // Recorded on every release, including triggered ones, so
                        // callOnReleaseWithDelayCheck measures from the last ACTION_UP of any
                        // kind.
                        timeLastActionUp = System.currentTimeMillis()
                    }

                    // A cancelled gesture stops vibration, may report a release and removes
                    // any pending trigger callback.
                    MotionEvent.ACTION_CANCEL -> {
                        callOnReleaseWithDelayCheck()
                        vibratorService?.cancel()
                        handler.removeCallbacksAndMessages(null)
                    }
                }
            }

            true
        }
    }

    interface AlertButtonListener {
        fun onTriggered()
        fun onTriggerRelease()
        fun onPress()
        fun onRelease()
        fun onFullScreenAnimate(alarmTrigger: AlarmTrigger,
                                activeAlarmEntity: ActiveAlarmEntity)
    }

    fun showExpandAnimation() {
        buttonTextGroup.visibility = View.GONE
        expandAnimation()
    }

    private fun callOnReleaseWithDelayCheck() {
        // Example: last ACTION_UP at t=5000 and this check at t=5600 gives 600, not over 1000, so
        // onRelease is skipped; at t=6200 it fires.
        if (System.currentTimeMillis()-timeLastActionUp > timeReleaseDelay) {
            listener.onRelease()
        }
    }

    fun deactivateButton(onAlarmButtonClick: () -> Unit) {
        // Replaces the touch handler installed by activateButton, so no vibration, hold timer or
        // listener callbacks run until activateButton is called again.
        innerCircle.setOnTouchListener { _, event ->
            val action = event.action
            when(action) {
                MotionEvent.ACTION_DOWN -> {
                    onAlarmButtonClick.invoke()
                }
            }

            // Runs for every event, and its result is returned as whether the touch was consumed.
            performClick()
        }
    }

    private fun expandAnimation() {
        innerRing.setBackgroundResource(R.drawable.animated_red_outer_ring)
        outerRing.setBackgroundResource(R.drawable.animated_red_outer_ring)
        outerCircle.setBackgroundResource(R.drawable.animated_red_outer_circle)
        innerCircle.setBackgroundResource(R.drawable.animated_red_inner_circle)

        // Outer ring and inner circle grow together while the outer ring fades; the block given to
        // fadeOut reveals the inner ring, grows and fades it, and starts the ripples.
        AnimationUtil.scale(outerRing, 1.25f, innerCircleAnimateDuration)
        AnimationUtil.fadeOut(outerRing, outerRingAnimateDuration) {
            innerRing.visibility = View.VISIBLE
            AnimationUtil.scale(innerRing, 1.4f, innerRingAnimateDuration)
            AnimationUtil.fadeOut(innerRing, innerRingAnimateDuration)
            startRippleAnimation()
        }
        AnimationUtil.scale(innerCircle, 1.3f, innerCircleAnimateDuration)
    }

    private fun collapseAnimation() {
        // Inner ring keeps its red drawable here; it is hidden in the fadeIn block rather than
        // recoloured.
        outerRing.setBackgroundResource(R.drawable.animated_blue_outer_ring)
        outerCircle.setBackgroundResource(R.drawable.animated_blue_outer_circle)
        innerCircle.setBackgroundResource(R.drawable.animated_blue_inner_circle)

        AnimationUtil.scale(outerRing, 1.0f, innerCircleAnimateDuration)
        AnimationUtil.fadeIn(outerRing, outerRingAnimateDuration) {
            innerRing.visibility = View.INVISIBLE
            stopRippleAnimation()
        }
        AnimationUtil.scale(innerCircle, 1.0f, innerCircleAnimateDuration)
        stopRippleAnimation()
    }

    fun expandInnerCircleToFullScreen(alarmTrigger: AlarmTrigger, activeAlarmEntity: ActiveAlarmEntity) {
        // Repeat -1 plays the waveform once: three rounds of 200 ms silence and a 50 ms pulse at
        // 150, about 750 ms in total.
        val periods = longArrayOf(200, 50, 200, 50, 200, 50)
        val amplitudes = intArrayOf(0, 150, 0, 150, 0, 150)
        val effect = VibrationEffect.createWaveform(periods, amplitudes, -1)
        vibratorService?.cancel()
        vibratorService?.vibrate(effect)

        // The block given to scale passes the same trigger and alarm to onFullScreenAnimate.
        AnimationUtil.scale(innerCircle, 3.3f, innerCircleAnimateFullScreenDuration) {
            listener.onFullScreenAnimate(alarmTrigger, activeAlarmEntity)
        }
    }

    fun setListener(listener: AlertButtonListener) {
        this.listener = listener
    }

    /**
     * Inner class so onDraw can read the outer rippleStrokeWidth.
     */
    private inner class RippleView(context: Context) : View(context) {
        private val paint: Paint = Paint()

        init {
            visibility = View.INVISIBLE
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.color = ContextCompat.getColor(context, R.color.alarm_alert_button_activated)
        }

        fun getPaint(): Paint {
            return paint
        }

        override fun onDraw(canvas: Canvas) {
            val min = Math.min(width, height)
            val r = min / 2
            // Centred at (r, r) with radius r minus the stroke width, keeping the stroke inside
            // the smaller side of the view.
            canvas.drawCircle(r.toFloat(), r.toFloat(), r - rippleStrokeWidth, paint)
        }
    }

    private fun initRippleView() {
        rippleStrokeWidth = resources.getDimension(R.dimen.alert_button_ripple_stroke_width)
        // Half of the screen width less the margin (passed through Utils.convertDpToPx), plus the
        // stroke; e.g. width 1080, converted margin 200, stroke 10 gives (1080 - 200 + 10) / 2 =
        // 445.
        val cx = (Utils.getScreenWidth(context) -
                Utils.convertDpToPx(context, resources.getDimension(R.dimen.alert_button_outer_circle_margin)) + rippleStrokeWidth) / 2
        // Square side of (cx + stroke) * 2; with the numbers above, (445 + 10) * 2 = 910 px.
        val linearLayoutParams = ConstraintLayout.LayoutParams(((cx + rippleStrokeWidth) * 2).toInt(),
                ((cx + rippleStrokeWidth) * 2).toInt())
        linearLayoutParams.apply {
            // Constraining all four edges to the parent centres each ripple over the button.
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }

        animatorSet = AnimatorSet().also {
            it.interpolator = AccelerateDecelerateInterpolator()
        }
        val animatorList = ArrayList<Animator>()
        val rippleCount = 3
        for (index in 0 until rippleCount) {
            val rippleView = RippleView(context)
            addView(rippleView, linearLayoutParams)
            rippleViewList.add(rippleView)
            // Delays of 0, 1000 and 2000 ms over a 3000 ms cycle stagger the three ripples, so one
            // new wave starts each second.
            val delay = index * 1000L
            val duration = 3000L

            // Grows from 1.0 to 1.65 while the alpha animator fades 1.0 to 0.0 over the same
            // duration, restarting from the beginning each cycle.
            val scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, 1.65f).apply {
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                startDelay = delay
                this.duration = duration
            }
            animatorList.add(scaleXAnimator)
            val scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, 1.65f).apply {
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                startDelay = delay
                this.duration = duration
            }
            animatorList.add(scaleYAnimator)
            val alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0.0f).apply {
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                startDelay = delay
                this.duration = duration
            }
            animatorList.add(alphaAnimator)
        }
        animatorSet?.playTogether(animatorList)
    }

    private fun startRippleAnimation() {
        if (!isRippleAnimationRunning) {
            for (rippleView in rippleViewList) {
                // Ripple views start INVISIBLE in RippleView init and are shown only here.
                rippleView.visibility = View.VISIBLE
            }
            animatorSet?.start()
            isRippleAnimationRunning = true
        }
    }

    private fun stopRippleAnimation() {
        if (isRippleAnimationRunning) {
            // end() puts the animators at their end values, so the ripples finish fully
            // transparent while still VISIBLE.
            animatorSet?.end()
            isRippleAnimationRunning = false
        }
    }
}
