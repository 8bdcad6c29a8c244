/*
 * Runs a press-and-hold practice screen: in button setup mode it forwards straight to the
 * getting-help destination, and otherwise it binds its views and registers itself as the
 * AlertButton's listener. The button callbacks drive the screen. Press slides the practice
 * container away, swaps the hint text and fades the logo. Release restores them, a trigger swaps
 * the hint for the go text, and trigger release navigates on. The view fields written in
 * onViewCreated are shared with these callbacks and stay null in setup mode, so every use goes
 * through a safe call.
 */
package com.lansalor.safe.pinTraining.emergencyTraining

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.ui.AlertButton
import com.lansalor.safe.utils.AnimationUtil
import com.lansalor.safe.utils.extension.navigate

class PinTrainingFragment : BaseFragment<BaseViewModel>(), AlertButton.AlertButtonListener {
    private val args: PinTrainingFragmentArgs by navArgs()

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    private var alertButton: AlertButton? = null
    private var arloLogo: View? = null
    private var letsGoText: TextView? = null
    var pressHoldText: TextView? = null
    private var letsPracticeContainer: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pin_training, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In setup mode no view is looked up and no listener is registered, and all three incoming
        // flags are forwarded unchanged.
        if (args.isButtonSetupMode) {
            navigate(
                PinTrainingFragmentDirections.actionPinTrainingFragmentToGettingHelpFragment(
                    args.isCreateMode,
                    args.isButtonSetupMode,
                    args.oneTapMode
                )
            )
        } else {
            arloLogo = view.findViewById(R.id.arlo_logo)
            letsGoText = view.findViewById(R.id.lets_go)
            pressHoldText = view.findViewById(R.id.press_hold)
            // INVISIBLE rather than GONE keeps the hint's layout space, so it can fade back in
            // during onPress without shifting the other views.
            pressHoldText?.visibility = View.INVISIBLE
            letsPracticeContainer = view.findViewById(R.id.lets_practice_container)
            alertButton = view.findViewById(R.id.alert_button)
            alertButton?.setListener(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        arloLogo = null
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(
            BaseViewModel::class.java
        )
    }

    override fun onPress() {
        ArloLog.d(TAG, "onPress")
        // The hint swap is chained through trailing lambdas: after the container slide (400) the
        // hint fades out (300), gets the press-hold string, then fades in (300). This totals 1000,
        // the same as the logo fade started alongside it.
        AnimationUtil.slideDown(letsPracticeContainer, ANIMATION_CONTAINER_DURATION) {
            AnimationUtil.fadeOut(pressHoldText, ANIMATION_DURATION) {
                pressHoldText?.visibility = View.VISIBLE
                pressHoldText?.text = getString(R.string.pin_training_press_hold)
                AnimationUtil.fadeIn(pressHoldText, ANIMATION_DURATION)
            }
        }
        AnimationUtil.fadeOut(arloLogo, ANIMATION_LOGO_FADE_DURATION)
        // The expand animation starts at once, in parallel with the slide and logo fade above.
        alertButton?.showExpandAnimation()
    }

    override fun onRelease() {
        ArloLog.d(TAG, "onRelease")
        // The hint is hidden immediately, with no fade, before the container slides back and the
        // logo fades in.
        pressHoldText?.visibility = View.INVISIBLE
        AnimationUtil.slideUp(letsPracticeContainer, ANIMATION_DURATION)
        AnimationUtil.fadeIn(arloLogo, ANIMATION_LOGO_FADE_DURATION)
    }

    override fun onTriggered() {
        ArloLog.d(TAG, "onTriggered")
        // The go text only fades in after the hint's 500 fade-out finishes, so the two texts never
        // animate together.
        AnimationUtil.fadeOut(pressHoldText, ANIMATION_TRIGGERED_DURATION) {
            AnimationUtil.fadeIn(letsGoText, ANIMATION_TRIGGERED_DURATION)
        }
    }

    /**
     * Only logs; this screen shows no full-screen animation for a triggered alarm.
     */
    override fun onFullScreenAnimate(alarmTrigger: AlarmTrigger, activeAlarmEntity: ActiveAlarmEntity) {
        ArloLog.d(TAG, "onFullScreenAnimate")
    }

    override fun onTriggerRelease() {
        ArloLog.d(TAG, "onTriggerRelease")
        // Only isCreateMode is passed, so the other two flags take the factory's false defaults,
        // unlike the setup-mode path, which forwards all three.
        navigate(
            PinTrainingFragmentDirections.actionPinTrainingFragmentToGettingHelpFragment(
                isCreateMode = args.isCreateMode
            )
        )
    }

    /**
     * Durations handed to AnimationUtil; the container, hint-out and hint-in values are chosen so
     * the onPress chain sums to the logo fade.
     */
    companion object {
        const val ANIMATION_LOGO_FADE_DURATION = 1000L
        const val ANIMATION_CONTAINER_DURATION = 400L
        const val ANIMATION_DURATION = 300L
        const val ANIMATION_TRIGGERED_DURATION = 500L
    }
}
