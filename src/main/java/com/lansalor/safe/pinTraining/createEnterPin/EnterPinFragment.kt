/*
 * Runs a four-digit PIN pad over a live alarm, in one of two modes chosen by nav args. In normal
 * mode a ten-second countdown with a pulsing vibration runs, and if it finishes first the fragment
 * sends a get-help UI event and pops itself. In cancel mode there is no countdown, and a close
 * icon is shown instead. Each digit goes into cancelModePin, and the fourth digit triggers
 * validateInput, which asks the view model to cancel the alarm. Actions that need an alarm id
 * before the shared alarm state supplies one are deferred with two flags and replayed in
 * observeAlarmState.
 */
package com.lansalor.safe.pinTraining.createEnterPin

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.AlarmLeadToEmergencyDispatchThroughWidget
import com.lansalor.domain.usecases.analytics.events.FalseAlarmFromWidget
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.AlarmUiState
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.firebase.logEvent
import com.lansalor.safe.newLocationTracking.worker.AlarmLocationForegroundWorker
import com.lansalor.safe.onboarding.OnboardingNavEvent
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.widgets.WidgetDataManager
import com.google.android.material.progressindicator.CircularProgressIndicator
import kotlinx.coroutines.launch

/**
 * The screen-scoped EnterPinViewModel handles cancelling and polling. The activity-scoped
 * SharedViewModel supplies the alarm state and is told when this screen is active or the alarm is
 * cancelled.
 */
class EnterPinFragment : BaseFragment<EnterPinViewModel>() {
    private lateinit var parentContainer: ConstraintLayout
    private lateinit var titleText: TextView
    private lateinit var descriptionText: TextView
    private lateinit var fieldInputOne: EditText
    private lateinit var fieldInputTwo: EditText
    private lateinit var fieldInputThree: EditText
    private lateinit var fieldInputFour: EditText
    private lateinit var progressBar: CircularProgressIndicator
    private lateinit var closeIcon: ImageView
    private lateinit var modalOverlay: View
    private lateinit var modalTitle: TextView
    private lateinit var modalDescription: TextView
    private lateinit var modalButton: Button
    /**
     * Starts as the nav-arg value and is overwritten by every Created or Existing alarm state.
     * While it is null, cancelling and the no-PIN result are deferred rather than sent.
     */
    private var alarmId: String? = null
    private var alarmForUserID: String? = null
    private var name: String? = null
    private var alarmServiceType: Int? = null
    private var alarmTrigger: AlarmTrigger? = null
    private val sharedViewModel: SharedViewModel by activityViewModels { provideBaseViewModelFactory() }
    /**
     * Set when validateInput had a full PIN but no alarm id. observeAlarmState clears it and calls
     * validateInput again once an id arrives.
     */
    private var postponeAlarmCancel: Boolean = false
    /**
     * Set when the countdown ended without an alarm id. observeAlarmState clears it and sends the
     * no-PIN result once an id arrives.
     */
    private var postponeNoPinResult: Boolean = false

    private var oneTapMode: Boolean = false
    private var vibratorService: Vibrator? = null

    private val navArgs: EnterPinFragmentArgs by navArgs()

    /**
     * Holds the digits by slot index, 0 to 3. The input fields only show a hint placeholder, so
     * this array is the only place the real digits are kept.
     */
    private var cancelModePin: Array<Int?> = arrayOfNulls(4)
    private var isCancelMode: Boolean = false
    /**
     * When true, the modal button just hides the overlay. endPinTraining sets it to false, after
     * which the button navigates to the main activity.
     */
    private var isCancelableModal = true

    override val uiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    companion object {
        private const val COUNTDOWN_DURATION = 10000L
        private const val COUNTDOWN_INTERVAL = 100L
    }

    /**
     * Progress is the elapsed share of the ten seconds, in percent. For example, with 7500 ms left
     * it is (10000 - 7500) / 10000 * 100 = 25.
     */
    private val countDownTimer = object : CountDownTimer(COUNTDOWN_DURATION, COUNTDOWN_INTERVAL) {
        override fun onTick(millisUntilFinished: Long) {
            val progress = ((COUNTDOWN_DURATION - millisUntilFinished).toDouble() / COUNTDOWN_DURATION * 100).toInt()
            progressBar.progress = progress
        }

        // Forces progress to exactly 100, because onResume uses that value to tell that the
        // countdown ran out.
        override fun onFinish() {
            vibratorService?.cancel()
            progressBar.progress = 100
            sendNoPinResultAndNavigate()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_create_enter_pin, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        parentContainer = view.findViewById(R.id.parent_container)
        closeIcon = view.findViewById(R.id.close_icon)
        titleText = view.findViewById(R.id.enter_pin_title)
        descriptionText = view.findViewById(R.id.enter_pin_description)
        progressBar = view.findViewById(R.id.time_left_indicator)
        fieldInputOne = view.findViewById(R.id.field_input_one)
        fieldInputTwo = view.findViewById(R.id.field_input_two)
        fieldInputThree = view.findViewById(R.id.field_input_three)
        fieldInputFour = view.findViewById(R.id.field_input_four)
        modalOverlay = view.findViewById(R.id.modal_overlay)
        modalButton = view.findViewById(R.id.modal_button)
        modalTitle = view.findViewById(R.id.modal_title)
        modalDescription = view.findViewById(R.id.modal_description)
        // Kept nullable so that the vibration calls in the countdown helpers can be skipped safely
        // with ?. when it is absent.
        vibratorService = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        val keypadOne: View = view.findViewById(R.id.keypad_one)
        val keypadTwo: View = view.findViewById(R.id.keypad_two)
        val keypadThree: View = view.findViewById(R.id.keypad_three)
        val keypadFour: View = view.findViewById(R.id.keypad_four)
        val keypadFive: View = view.findViewById(R.id.keypad_five)
        val keypadSix: View = view.findViewById(R.id.keypad_six)
        val keypadSeven: View = view.findViewById(R.id.keypad_seven)
        val keypadEight: View = view.findViewById(R.id.keypad_eight)
        val keypadNine: View = view.findViewById(R.id.keypad_nine)
        val keypadZero: View = view.findViewById(R.id.keypad_zero)
        val keypadBack: View = view.findViewById(R.id.keypad_back)

        alarmId = navArgs.alarmId
        isCancelMode = navArgs.isCancelMode
        alarmForUserID = navArgs.alarmForUserId
        name = navArgs.name
        oneTapMode = navArgs.oneTapMode
        alarmServiceType = navArgs.alarmServiceType
        alarmTrigger = navArgs.alarmSource

        ArloLog.d(TAG, "EnterPinFragment created")
        // Paired with the false call in onDestroyView, so the shared view model knows this screen
        // is showing only while its view exists.
        sharedViewModel.setCreateEnterPinFragmentActive(true)

        keypadOne.setOnClickListener { inputNumber(1) }
        keypadTwo.setOnClickListener { inputNumber(2) }
        keypadThree.setOnClickListener { inputNumber(3) }
        keypadFour.setOnClickListener { inputNumber(4) }
        keypadFive.setOnClickListener { inputNumber(5) }
        keypadSix.setOnClickListener { inputNumber(6) }
        keypadSeven.setOnClickListener { inputNumber(7) }
        keypadEight.setOnClickListener { inputNumber(8) }
        keypadNine.setOnClickListener { inputNumber(9) }
        keypadZero.setOnClickListener { inputNumber(0) }
        keypadBack.setOnClickListener { removeNumber() }

        modalOverlay.visibility = View.GONE

        // Must run after the nav args above are read, because it depends on isCancelMode and
        // alarmServiceType.
        setCancelAlertMode()

        // A false value means the alarm is no longer active, so the countdown and vibration are
        // stopped and the shared view model records the cancellation.
        viewModel.isAlarmActivated.observe(viewLifecycleOwner) {
            if (!it) {
                alarmCanceled()
            }
        }

        // The same button either dismisses a retryable modal or, after endPinTraining, leaves to
        // the main activity.
        modalButton.setOnClickListener {
            if (isCancelableModal) {
                modalOverlay.visibility = View.GONE
            } else {
                navEvent(OnboardingNavEvent.NavigateToMainActivity)
            }
        }

        observeAlarmState()

        viewModel.subscriptionPlanRequired.observe(viewLifecycleOwner) { needsSubscription ->
            if (needsSubscription) {
                ArloLog.d(TAG, "Subscription needed, this account can't create a default family")
                endPinTraining()
            } else {
                ArloLog.d(TAG, "Go to personal safety, alarm was canceled")
            }
        }

        // Null is ignored. True logs the widget false-alarm event only for widget-triggered
        // alarms, marks the alarm cancelled and pops back. False shows an error dialog whose Try
        // again button restarts the countdown, which also clears the PIN.
        viewModel.success.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it) {
                    ArloLog.d(TAG, "Go to personal safety, alarm was canceled")
                    if (alarmTrigger == AlarmTrigger.Widget) {
                        logEvent(
                            FalseAlarmFromWidget.withSource(EventSource.WidgetSource)
                        )
                    }
                    sharedViewModel.markAlarmCancelled(name)
                    navController.popBackStack()
                } else {
                    context?.resources?.getString(R.string.pin_training_verify_pin_error_message)?.let { message ->
                        showErrorPinCode(message) { _, _ ->
                            startCountDownTimer()
                        }
                    }
                }
            }
        }

        viewModel.invalidPinMessage.observe(viewLifecycleOwner) {
            if (it != null) {
                showErrorPinCode(it) { _, _ ->
                    startCountDownTimer()
                }
            }
        }

        // An empty message shows no dialog. Otherwise, Try again restarts the countdown just as it
        // does for an invalid PIN.
        viewModel.cancelAlarmError.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it.isNotEmpty()) {
                    showErrorCancelAlarm(it) { _, _ ->
                        startCountDownTimer()
                    }
                }
            }
        }

        // While cancelling, the bar turns into an indeterminate spinner. It is hidden first so
        // that the mode switch happens while it is not visible. Leaving it INVISIBLE afterwards is
        // what lets closeClick navigate.
        viewModel.isCancellationInProgress.observe(viewLifecycleOwner) {
            if (it == true) {
                progressBar.visibility = View.INVISIBLE
                progressBar.isIndeterminate = true
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.INVISIBLE
                progressBar.isIndeterminate = false
            }
        }

        // Both modes call startCountDownTimer, which branches on isCancelMode itself. Only normal
        // mode also refreshes the widget data and starts the location foreground worker.
        if (!isCancelMode) {
            WidgetDataManager.getInstance().updateWidgetData(requireContext())

            startCountDownTimer()
            AlarmLocationForegroundWorker.start(requireContext())
        } else {
            startCountDownTimer()
        }

        // Registered with viewLifecycleOwner, so the back handler is removed together with the
        // view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * Back and the close icon do nothing while the progress bar is visible, that is, during the
     * normal-mode countdown or while a cancellation is in progress.
     */
    private fun closeClick() {
        if (progressBar.visibility == View.INVISIBLE) {
            navController.navigateUp()
        }
    }

    /**
     * The flow is turned into LiveData in the launching coroutine's context and observed with the
     * view lifecycle. Only Created and Existing states carry an alarm, and every other state is
     * ignored.
     */
    private fun observeAlarmState() {
        lifecycleScope.launch {
            val alarmState = sharedViewModel.alarmUiState
                .asLiveData(coroutineContext)
            alarmState.observe(viewLifecycleOwner) { state ->
                val alarm =
                    when (state) {
                        is AlarmUiState.Created -> state.alarm
                        is AlarmUiState.Existing -> state.alarm
                        else -> null
                    }
                alarm?.let {
                    ArloLog.d(TAG, "observe IsAlarmCreated ${alarm.alarmId}")
                    alarmId = it.alarmId
                    // The deferred cancel is replayed before the deferred no-PIN result. Both
                    // flags are cleared before their calls, so each deferred action runs at most
                    // once.
                    if (postponeAlarmCancel) {
                        postponeAlarmCancel = false
                        validateInput()
                    }
                    if (postponeNoPinResult) {
                        postponeNoPinResult = false
                        sendNoPinResultAndNavigate()
                    }
                    // Polling starts again on each alarm emission and is stopped in onDestroyView.
                    viewModel.pollActiveAlarmStatus(it.alarmId)
                }
            }
        }
    }

    /**
     * A progress of 100 means the countdown already ran out, so the no-PIN result and navigation
     * are sent again when the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        if (progressBar.progress == 100) {
            sendNoPinResultAndNavigate()
        }
    }

    /**
     * Sends AlarmPersonalGetHelpData for the current alarm to the display coordinator, then pops
     * this screen. For widget-triggered alarms it also logs the emergency-dispatch analytics
     * event.
     */
    private fun sendNoPinResultAndNavigate() {
        ArloLog.d(TAG, "pin result false")
        // Without an alarm id the result is sent once observeAlarmState receives one.
        val id = alarmId ?: run {
            postponeNoPinResult = true
            return
        }
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.ShowUiEvent(
                ViewTypeData.AlarmPersonalGetHelpData(
                    alertId = id,
                    userId = alarmForUserID,
                    userName = name,
                ),
            ),
        )
        navController.popBackStack()

        if (alarmTrigger == AlarmTrigger.Widget) {
            logEvent(
                AlarmLeadToEmergencyDispatchThroughWidget.withSource(EventSource.WidgetSource)
            )
        }
    }

    /**
     * Releases everything started for this view: the active flag, the countdown with its
     * vibration, and the alarm status polling.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sharedViewModel.setCreateEnterPinFragmentActive(false)
        cancelCountDownTimer()
        viewModel.cancelActiveAlarmPolling()
    }

    /**
     * Stops the countdown and hides the bar. Hiding it lets closeClick navigate up again.
     */
    private fun alarmCanceled() {
        cancelCountDownTimer()
        progressBar.visibility = View.INVISIBLE
        sharedViewModel.markAlarmCancelled(name)
    }

    /**
     * Shows the non-dismissable completion modal. From here the button leads to the main activity
     * instead of closing the overlay.
     */
    private fun endPinTraining() {
        modalTitle.text = resources.getString(R.string.create_pin_training_complete_modal_title)
        modalDescription.text = resources.getString(R.string.create_pin_training_complete_modal_description)

        modalButton.text = resources.getString(R.string.create_pin_training_complete_modal_button)
        modalOverlay.visibility = View.VISIBLE
        isCancelableModal = false
    }

    /**
     * Every start clears the PIN, so each retry begins from an empty pad. The waveform vibrates
     * for 50 ms at amplitude 150, then stays off for 950 ms. A repeat index of 0 loops it, giving
     * one pulse per second until cancelCountDownTimer runs. Any earlier vibration is cancelled
     * before this one starts.
     */
    private fun startCountDownTimer() {
        clearPin()
        if (!isCancelMode) {
            progressBar.visibility = View.VISIBLE
            countDownTimer.start()
            val timings = longArrayOf(50, 950)
            val amplitudes = intArrayOf(150, 0)
            val repeat = 0

            val vibrationEffect = VibrationEffect.createWaveform(timings, amplitudes, repeat)

            vibratorService?.cancel()
            vibratorService?.vibrate(vibrationEffect)
        } else {
            // Cancel mode has no countdown. Instead it shows the close icon, which goes through
            // the same closeClick check as the back button.
            descriptionText.visibility = View.INVISIBLE
            closeIcon.visibility = View.VISIBLE
            closeIcon.setOnClickListener {
                closeClick()
            }
        }
    }

    private fun cancelCountDownTimer() {
        vibratorService?.cancel()
        countDownTimer.cancel()
    }

    /**
     * Fills the first empty field with the hint text and stores the digit in the matching slot.
     * The fourth digit triggers validation. Presses after all four fields are filled do nothing.
     */
    private fun inputNumber(number: Int) {
        when {
            fieldInputOne.text.isEmpty() -> {
                fieldInputOne.setText(getString(R.string.create_pin_hint))
                fieldInputOne.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.white)
                cancelModePin[0] = number
            }
            fieldInputTwo.text.isEmpty() -> {
                fieldInputTwo.setText(getString(R.string.create_pin_hint))
                fieldInputTwo.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.white)
                cancelModePin[1] = number
            }
            fieldInputThree.text.isEmpty() -> {
                fieldInputThree.setText(getString(R.string.create_pin_hint))
                fieldInputThree.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.white)
                cancelModePin[2] = number
            }
            fieldInputFour.text.isEmpty() -> {
                fieldInputFour.setText(getString(R.string.create_pin_hint))
                fieldInputFour.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.white)
                cancelModePin[3] = number
                validateInput()
            }
            else -> {}
        }
    }

    /**
     * Stops the countdown first, so no-PIN handling cannot fire while a cancel is pending. The
     * slots are joined in order, so the digits 1, 2, 3, 4 give "1234". A string shorter than four
     * characters shows the invalid-PIN dialog.
     */
    private fun validateInput() {
        cancelCountDownTimer()
        val pin = cancelModePin.joinToString(separator = "", truncated = "")
        val notValid = pin.isEmpty() || pin.length < 4
        if (notValid) {
            context?.resources?.getString(R.string.pin_training_verify_pin_error_message)?.let { message ->
                showErrorPinCode(message) { _, _ ->
                    startCountDownTimer()
                }
            }
        } else {
            // Without an alarm id the cancel request is deferred. observeAlarmState calls this
            // method again when an id arrives, and the countdown stays stopped until then.
            alarmId?.let {
                viewModel.cancelAlarm(pin, it, alarmForUserID)
            } ?: kotlin.run {
                postponeAlarmCancel = true
            }
        }
    }

    /**
     * Clears the last filled field, working from four back to one, and restores its dimmed tint.
     * cancelModePin is left unchanged, and the next digit entered for that slot overwrites it.
     */
    private fun removeNumber() {
        when {
            fieldInputFour.text.isNotEmpty() -> {
                fieldInputFour.text.clear()
                fieldInputFour.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
            }
            fieldInputThree.text.isNotEmpty() -> {
                fieldInputThree.text.clear()
                fieldInputThree.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
            }
            fieldInputTwo.text.isNotEmpty() -> {
                fieldInputTwo.text.clear()
                fieldInputTwo.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
            }
            fieldInputOne.text.isNotEmpty() -> {
                fieldInputOne.text.clear()
                fieldInputOne.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
            }
        }
    }

    private fun clearPin() {
        // requireContext would throw once the fragment is detached. This can happen when a dialog
        // callback restarts the countdown late.
        if (this.context == null) return
        fieldInputOne.text.clear()
        fieldInputOne.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            R.color.white_transparent_20,
        )
        fieldInputTwo.text.clear()
        fieldInputTwo.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            R.color.white_transparent_20,
        )
        fieldInputThree.text.clear()
        fieldInputThree.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            R.color.white_transparent_20,
        )
        fieldInputFour.text.clear()
        fieldInputFour.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            R.color.white_transparent_20,
        )
    }

    /**
     * Resets the digit slots and sets the title and the description, which is shown only in normal
     * mode. It then chooses the background colour from alarmServiceType, falling back to the
     * default pin-entry colour for null or any other value.
     */
    private fun setCancelAlertMode() {
        cancelModePin = arrayOfNulls<Int>(4)

        titleText.setText(getString(R.string.enter_pin_title))

        if (!isCancelMode) {
            descriptionText.visibility = View.VISIBLE
            descriptionText.setText(getString(R.string.enter_pin_description))
        } else {
            descriptionText.visibility = View.INVISIBLE
        }

        // Background colour by alarm service type: 1 fire, 2 medical, 0 police
        val parentBackground = when (alarmServiceType) {
            1 -> {
                R.color.swipe_dispatch_fire_background
            }
            2 -> {
                R.color.swipe_dispatch_medical_background
            }
            0 -> {
                R.color.swipe_dispatch_police_background
            }
            else -> {
                R.color.alarm_pin_entry_background
            }
        }
        parentContainer.setBackgroundResource(parentBackground)
        // The spinner shown during cancellation is tinted with the same colour as the background,
        // using OVERLAY blending.
        progressBar.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(requireContext(), parentBackground),
            PorterDuff.Mode.OVERLAY,
        )
    }

    /**
     * Created with this fragment as owner, so the view model and its LiveData are per screen,
     * unlike the activity-scoped sharedViewModel.
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(
            this,
            provideBaseViewModelFactory(),
        )[EnterPinViewModel::class.java]
    }

    /**
     * Enabled from creation, so every back press reaches closeClick while the view is alive.
     */
    val callback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeClick()
            }
        }

    /**
     * Uses requireContext, which throws if the fragment is detached. The error dialog for a failed
     * cancel checks context instead and simply shows nothing in that case.
     */
    private fun showErrorPinCode(
        message: String,
        neutralClickListener: DialogInterface.OnClickListener?,
    ) {
        Dialog(
            requireContext(),
            title = getString(R.string.pin_training_invalid_pin_error_title),
            message = message,
            neutralButtonText = getString(R.string.dialog_try_again),
            neutralClickListener = neutralClickListener,
        ).show()
    }

    private fun showErrorCancelAlarm(
        message: String,
        neutralClickListener: DialogInterface.OnClickListener?,
    ) {
        // When the fragment has no context, no dialog is shown and the countdown is not restarted.
        context?.let {
            Dialog(
                it,
                title = it.resources.getString(R.string.enter_pin_error_cancel_alarm_title),
                message = message,
                neutralButtonText = it.resources.getString(R.string.dialog_try_again),
                neutralClickListener = neutralClickListener,
            ).show()
        }
    }
}
