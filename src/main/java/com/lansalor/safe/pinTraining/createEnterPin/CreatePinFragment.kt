/*
 * Runs a four-digit PIN keypad screen in two flows, chosen by the navigation arguments. One flow
 * creates a PIN: the user enters it, confirms it, and then createPin or editPin runs on the view
 * model. The other flow takes a PIN to cancel an active alarm, or to validate the PIN during
 * button setup. Each keypad click goes through inputNumber, which fills the four fields left to
 * right, stores the digit in the array for the current mode and calls validateInput once the
 * fourth field fills. Results come back through view model LiveData and open dialogs or navigate.
 * The alarm id can arrive from the shared alarm state after the user has typed a PIN; the cancel
 * is then held in postponeAlarmCancel and replayed once the id arrives.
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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs

import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.FalseAlarmFromWidget
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.AlarmUiState
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.firebase.logEvent
import com.lansalor.safe.newLocationTracking.worker.AlarmLocationForegroundWorker
import com.lansalor.safe.onboarding.OnboardingNavEvent
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.widgets.WidgetDataManager
import com.google.android.material.progressindicator.CircularProgressIndicator

import kotlinx.coroutines.launch

/**
 * The screen's own view model comes from createViewModel and is scoped to this fragment.
 * sharedViewModel is scoped to the activity, so the alarm state and the active-screen flag are
 * shared with the other fragments in that activity.
 */
class CreatePinFragment : BaseFragment<CreatePinViewModel>() {
    private val navArgs: CreatePinFragmentArgs by navArgs()

    private lateinit var parentContainer: ConstraintLayout
    private lateinit var closeIcon: ImageView
    private lateinit var titleText: TextView
    private lateinit var descriptionText: TextView
    private lateinit var progressBar: CircularProgressIndicator
    private lateinit var fieldInputOne: EditText
    private lateinit var fieldInputTwo: EditText
    private lateinit var fieldInputThree: EditText
    private lateinit var fieldInputFour: EditText
    private lateinit var modalOverlay: View
    private lateinit var modalButton: Button
    private lateinit var modalTitle: TextView
    private lateinit var modalDescription: TextView
    /**
     * Decides what the modal button does. When true it only hides the overlay, as for the info
     * modal in create mode. When false it navigates to the main activity, as for the completion
     * modal set by endPinTraining.
     */
    private var isCancelableModal: Boolean = true

    private var isCreateMode: Boolean = false
    /**
     * In create mode this switches from the first entry to the confirmation entry; while it is
     * true, inputNumber writes digits into confirmModePin.
     */
    private var isConfirmMode: Boolean = false
    /**
     * Set in onViewCreated when an alarm id came in the arguments or button setup is on. While it
     * is true, startCountDownTimer only shows the close icon and never starts the countdown or the
     * vibration.
     */
    private var isCancelMode: Boolean = false
    private var isButtonSetupMode: Boolean = false

    private var name: String? = null
    private var alarmForUserID: String? = null
    internal var alarmId: String? = null

    /**
     * Each array holds one digit per field, with index 0 for the leftmost field. removeNumber
     * clears only the field text, so a slot keeps its old digit until inputNumber overwrites it.
     */
    private var cancelModePin: Array<Int?> = arrayOfNulls(4)
    private var createModePin: Array<Int?> = arrayOfNulls(4) //used also as enterPin in confirm mode
    private var confirmModePin: Array<Int?> = arrayOfNulls(4)

    private var vibratorService: Vibrator? = null
    /**
     * Compared with AlarmTrigger.Widget after a successful cancel, to decide whether the widget
     * false-alarm analytics event is logged.
     */
    private var alarmTrigger: AlarmTrigger? = null
    private var oneTapMode = false

    /*
    * The user might cancel the alarm before the alarm id being returned by the backend
    * so we store the user input and launch the cancellation after the alarm id being returned
    * */
    internal var postponeAlarmCancel = false
    /**
     * Picks the background colour in setCancelAlertMode; 0, 1 and 2 have their own colours.
     */
    private var alarmServiceType: Int? = null

    private val sharedViewModel: SharedViewModel by activityViewModels { provideBaseViewModelFactory() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_create_enter_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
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
        vibratorService = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        view.findViewById<View>(R.id.keypad_one).setOnClickListener { inputNumber(1) }
        view.findViewById<View>(R.id.keypad_two).setOnClickListener { inputNumber(2) }
        view.findViewById<View>(R.id.keypad_three).setOnClickListener { inputNumber(3) }
        view.findViewById<View>(R.id.keypad_four).setOnClickListener { inputNumber(4) }
        view.findViewById<View>(R.id.keypad_five).setOnClickListener { inputNumber(5) }
        view.findViewById<View>(R.id.keypad_six).setOnClickListener { inputNumber(6) }
        view.findViewById<View>(R.id.keypad_seven).setOnClickListener { inputNumber(7) }
        view.findViewById<View>(R.id.keypad_eight).setOnClickListener { inputNumber(8) }
        view.findViewById<View>(R.id.keypad_nine).setOnClickListener { inputNumber(9) }
        view.findViewById<View>(R.id.keypad_zero).setOnClickListener { inputNumber(0) }
        view.findViewById<View>(R.id.keypad_back).setOnClickListener { removeNumber() }

        // Mode and alarm data all come from the navigation arguments. alarmId may still be null
        // here; observeAlarmState fills it later.
        isCreateMode = navArgs.isCreateMode
        alarmId = navArgs.alarmId
        alarmForUserID = navArgs.alarmForUserId
        name = navArgs.name
        isButtonSetupMode = navArgs.isButtonSetupMode
        oneTapMode = navArgs.oneTapMode
        alarmServiceType = navArgs.alarmServiceType


        alarmTrigger = navArgs.alarmSource

        ArloLog.d(TAG, "EnterPinFragment created")
        // Cleared again in onDestroyView, so the flag is true only while this view exists.
        sharedViewModel.setCreateEnterPinFragmentActive(true)

        // Create mode starts behind the info modal, which the user can dismiss. Both cancel
        // variants hide the modal; button setup also hides the description text.
        if (isCreateMode) {
            modalTitle.text = resources.getString(R.string.create_pin_info_modal_title)
            modalDescription.text = resources.getString(R.string.create_pin_info_modal_description)
            modalButton.text = resources.getString(R.string.create_pin_info_modal_button)
            modalOverlay.visibility = View.VISIBLE
            isCancelableModal = true
            setCreateMode()
        } else {
            if (isButtonSetupMode) {
                modalOverlay.visibility = View.GONE
                descriptionText.visibility = View.INVISIBLE
                setCancelAlertMode()
            } else {
                modalOverlay.visibility = View.GONE
                setCancelAlertMode()
                // Registered only for the plain alarm-cancel case. When it reports false, the
                // alarm is marked cancelled even if the user entered no PIN here.
                viewModel.isAlarmActivated.observe(viewLifecycleOwner) { isActivated ->
                    if (!isActivated) {
                        alarmCanceled()
                    }
                }
            }
        }

        modalButton.setOnClickListener {
            if (isCancelableModal) {
                modalOverlay.visibility = View.GONE
            } else {
                navEvent(OnboardingNavEvent.NavigateToMainActivity)
            }
        }

        observeAlarmState()

        // True means the account cannot finish setup, so the non-cancelable completion modal is
        // shown; false only logs.
        viewModel.subscriptionPlanRequired.observe(viewLifecycleOwner) { required ->
            if (required) {
                ArloLog.d(TAG, "Subscription needed, this account can't create a default family")
                endPinTraining()
            } else {
                ArloLog.d(TAG, "Go to personal safety, alarm was canceled")
            }
        }

        // A null value is ignored. True ends the flow for the current mode; false shows the verify
        // error dialog.
        viewModel.success.observe(viewLifecycleOwner) { success ->
            success?.let {
                if (it) {
                    if (isCreateMode) {
                        endPinTraining()
                    } else {
                        if (isButtonSetupMode) {
                            // The empty bundle under PIN_TRAINING_SUCCESS is the signal to the
                            // listening screen. popBackStack with inclusive false leaves the
                            // target fragment on top.
                            setFragmentResult(PIN_TRAINING_SUCCESS, bundleOf())
                            if (oneTapMode) navController.popBackStack(
                                R.id.oneTapFragment,
                                false
                            )
                            else navController.popBackStack(R.id.walkWithMeFragment, false)
                        } else {
                            ArloLog.d(TAG, "Go to personal safety, alarm was canceled")
                            // The analytics event fires only when the alarm was started from the
                            // widget; every successful cancel still marks the alarm cancelled and
                            // pops this screen.
                            if (alarmTrigger == AlarmTrigger.Widget) {
                                logEvent(FalseAlarmFromWidget.withSource(EventSource.WidgetSource))
                            }
                            sharedViewModel.markAlarmCancelled(name)
                            navController.popBackStack()
                        }
                    }

                } else {
                    // If the fragment is detached, context is null and no dialog appears.
                    context?.resources?.let { resources ->
                        val errorMsg = resources.getString(
                            R.string.pin_training_verify_pin_error_message
                        )
                        // Try again calls startCountDownTimer, which clears the fields first, so
                        // the user starts from an empty PIN.
                        showErrorPinCode(errorMsg) { _, _ -> startCountDownTimer() }
                    }
                }

            }
        }



        viewModel.invalidPinMessage.observe(viewLifecycleOwner) { message ->
            message?.let {
                showErrorPinCode(message) { _, _ -> startCountDownTimer() }
            }
        }

        // Null and empty messages are skipped, so an empty string can reset the error without a
        // dialog.
        viewModel.cancelAlarmError.observe(viewLifecycleOwner) { message ->
            message?.takeIf { it.isNotEmpty() }?.let {
                showErrorCancelAlarm(it) { _, _ -> startCountDownTimer() }
            }
        }

        // While a cancel is in progress, the indicator is hidden, switched to indeterminate and
        // shown again. When the cancel stops, it is hidden and returned to determinate mode.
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

        // If an alarm id is already known or button setup is on, the screen enters cancel mode
        // now. Otherwise isCancelMode stays false, and the countdown starts later, when
        // observeAlarmState receives the alarm.
        if (!alarmId.isNullOrEmpty() || isButtonSetupMode) {
            isCancelMode = true
            startCountDownTimer()
        }
    }

    private fun observeAlarmState() {
        // The flow is converted with the coroutine context of lifecycleScope and observed with
        // viewLifecycleOwner, so the alarm updates stop reaching this screen when its view is
        // destroyed.
        lifecycleScope.launch {
            sharedViewModel.alarmUiState.asLiveData(coroutineContext).observe(viewLifecycleOwner) { state ->
                val alarm: ActiveAlarmEntity? = when (state) {
                    is AlarmUiState.Created -> state.alarm
                    is AlarmUiState.Existing -> state.alarm
                    else -> null
                }

                // Only the Created and Existing states carry an alarm; every other state maps to
                // null and is ignored.
                alarm?.let {
                    ArloLog.d(TAG, "observe IsAlarmCreated ${alarm.alarmId}")
                    alarmId = alarm.alarmId
                    // This branch replays a PIN typed before the id existed. validateInput now
                    // finds alarmId set and calls cancelAlarm with the digits still stored in
                    // cancelModePin.
                    if (postponeAlarmCancel) {
                        postponeAlarmCancel = false
                        validateInput()
                    } else {
                        // Without a pending cancel, the widget is refreshed, the countdown and
                        // vibration start, and the location worker begins for the new alarm.
                        WidgetDataManager.getInstance().updateWidgetData(requireContext())

                        startCountDownTimer()

                        AlarmLocationForegroundWorker.start(requireContext())
                    }
                    // Polling runs in both branches and is stopped in onDestroyView.
                    viewModel.pollActiveAlarmStatus(it.alarmId)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The progress reaches 100 only through onFinish, so a return to the screen after the
        // countdown ran out repeats the no-PIN handling.
        if (progressBar.progress == 100 )
            sendNoPinResultAndNavigate()
    }

    private fun sendNoPinResultAndNavigate() {
        ArloLog.d(TAG, "pin result false")
    }

    /**
     * Stops the timer, the vibration and the polling, so no timer callback touches views that no
     * longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sharedViewModel.setCreateEnterPinFragmentActive(false)
        cancelCountDownTimer()
        viewModel.cancelActiveAlarmPolling()
    }

    /**
     * Hides the indicator and tells the shared view model, using the name from the arguments.
     */
    private fun alarmCanceled() {
        progressBar.visibility = View.INVISIBLE
        sharedViewModel.markAlarmCancelled(name)
    }

    /**
     * The modal is made non-cancelable, so its button leads to the main activity instead of only
     * closing.
     */
    private fun endPinTraining() {
        modalTitle.text = resources.getString(R.string.create_pin_training_complete_modal_title)
        modalDescription.text =
            resources.getString(R.string.create_pin_training_complete_modal_description)
        modalButton.text = resources.getString(R.string.create_pin_training_complete_modal_button)
        modalOverlay.visibility = View.VISIBLE
        isCancelableModal = false

    }

    /**
     * Every call clears the typed fields first. Only outside create and cancel modes does it start
     * the countdown and the repeating vibration.
     */
    internal fun startCountDownTimer() {
        clearPin()
        if (isCreateMode || isCancelMode) {
            if (isCancelMode) {
                descriptionText.visibility = View.INVISIBLE
                closeIcon.visibility = View.VISIBLE
                // navigateUp leaves the screen without cancelling anything.
                closeIcon.setOnClickListener { navController.navigateUp() }
            }

        } else {
            progressBar.visibility = View.VISIBLE
            countDownTimer.start()
            // Timings of 50 ms and 950 ms with amplitudes 150 and 0 give a short pulse followed by
            // silence, one cycle per second. A repeat index of 0 loops this until cancel is
            // called.
            val vibrationEffect = VibrationEffect.createWaveform(
                longArrayOf(
                    50L,
                    950L
                ),
                intArrayOf(150, 0),
                0
            )
            // Any running pattern is cancelled first, so a restart begins a fresh pattern.
            vibratorService?.cancel()
            vibratorService?.vibrate(vibrationEffect)
        }
    }

    /**
     * Called before a cancel attempt is sent and on view destruction.
     */
    private fun cancelCountDownTimer() {
        vibratorService?.cancel()
        countDownTimer.cancel()
    }

    /**
     * Fills the first empty field with the hint text. For example, with fields one and two filled,
     * pressing 7 fills field three and stores 7 at index 2. Presses after all four fields are
     * filled change nothing.
     */
    private fun inputNumber(value: Int) {

        if (fieldInputOne.text.isEmpty()) {
            fieldInputOne.setText(getString(R.string.create_pin_hint))
            fieldInputOne.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.white)
            if (isCreateMode) {
                if (isConfirmMode) {
                    confirmModePin[0] = value

                } else {
                    createModePin[0] = value
                }
            } else {
                cancelModePin[0] = value
            }


        } else if (fieldInputTwo.text.isEmpty()) {
            fieldInputTwo.setText(getString(R.string.create_pin_hint))
            fieldInputTwo.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.white)
            if (isCreateMode) {
                if (isConfirmMode) {
                    confirmModePin[1] = value

                } else {
                    createModePin[1] = value
                }
            } else {
                cancelModePin[1] = value

            }

        } else if (fieldInputThree.text.isEmpty()) {
            fieldInputThree.setText(getString(R.string.create_pin_hint))
            fieldInputThree.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.white)

            if (isCreateMode) {
                if (isConfirmMode) {
                    confirmModePin[2] = value

                } else {
                    createModePin[2] = value
                }
            } else {
                cancelModePin[2] = value

            }
        } else if (fieldInputFour.text.isEmpty()) {
            fieldInputFour.setText(getString(R.string.create_pin_hint))
            fieldInputFour.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.white)
            if (isCreateMode) {
                if (isConfirmMode) {
                    confirmModePin[3] = value

                } else {
                    createModePin[3] = value

                }
            } else {
                cancelModePin[3] = value

            }

            // Validation runs only when the fourth field gets filled.
            validateInput()
        }
    }

    /**
     * Called from inputNumber, and from observeAlarmState when a postponed cancel is replayed.
     */
    internal fun validateInput() {
        if (isCreateMode) {
            if (isConfirmMode) {
                // The digits are joined into strings; for example, a first entry of 1,2,3,4 and a
                // confirmation of 1,2,3,4 both give "1234" and match.
                val enterPinString = createModePin.joinToString("")
                val confirmPinString = confirmModePin.joinToString("")
                ArloLog.d(TAG, "validate Pin, isConfirmMode $isConfirmMode")
                if (enterPinString == confirmPinString) {
                    // The stored pinCreated flag chooses between creating a first PIN and
                    // replacing an existing one.
                    if (!PreferencesRepo.getInstance().pinCreated) {
                        viewModel.createPin(enterPinString)
                    } else {
                        viewModel.editPin(enterPinString)
                    }

                } else {
                    context?.resources?.let { resources ->
                        val errorMsg = resources.getString(
                            R.string.pin_training_not_matching_pin_error_message
                        )
                        // A mismatch resets both arrays through setCreateMode, so the user repeats
                        // the first entry as well as the confirmation.
                        showErrorPinCode(errorMsg) { _, _ ->
                            clearPin()
                            setCreateMode()
                        }
                    }
                }
            } else {
                // A finished first entry moves to confirmation. The fields are cleared, but
                // createModePin keeps the first PIN for the comparison.
                setConfirmMode()
                clearPin()
            }
        } else {
            if (isButtonSetupMode) {
                val cancelPinString = cancelModePin.joinToString("")
                // Four single digits join into a string of length 4.
                if (cancelPinString.length >= 4)
                    viewModel.validatePin(cancelPinString)
            } else {
                // The countdown and vibration stop as soon as a full PIN is submitted, whatever
                // the outcome.
                cancelCountDownTimer()
                val cancelPinString = cancelModePin.joinToString("")
                if (cancelPinString.length >= 4) {
                    alarmId?.let {
                        viewModel.cancelAlarm(cancelPinString, it, alarmForUserID)
                    } ?: run {
                        postponeAlarmCancel = true
                    }
                } else {
                    context?.resources?.let { resources ->
                        val errorMsg = resources.getString(
                            R.string.pin_training_verify_pin_error_message
                        )
                        showErrorPinCode(errorMsg) { _, _ -> startCountDownTimer() }
                    }
                }
            }
        }
    }

    /**
     * Clears the rightmost filled field and restores its faded tint; it does nothing when all four
     * fields are empty.
     */
    private fun removeNumber() {
        if (fieldInputFour.text.isNotEmpty()) {
            fieldInputFour.text.clear()
            fieldInputFour.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
        } else if (fieldInputThree.text.isNotEmpty()) {
            fieldInputThree.text.clear()
            fieldInputThree.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
        } else if (fieldInputTwo.text.isNotEmpty()) {
            fieldInputTwo.text.clear()
            fieldInputTwo.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
        } else if (fieldInputOne.text.isNotEmpty()) {
            fieldInputOne.text.clear()
            fieldInputOne.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
        }
    }

    /**
     * Resets all four fields to empty with the faded tint; the digit arrays are left as they are.
     */
    private fun clearPin() {
        fieldInputOne.text.clear()
        fieldInputOne.backgroundTintList =
            ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
        fieldInputTwo.text.clear()
        fieldInputTwo.backgroundTintList =
            ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
        fieldInputThree.text.clear()
        fieldInputThree.backgroundTintList =
            ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
        fieldInputFour.text.clear()
        fieldInputFour.backgroundTintList =
            ContextCompat.getColorStateList(requireContext(), R.color.white_transparent_20)
    }

    /**
     * Built on first access and hides the bottom navigation bar on this screen.
     */
    override val uiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    /**
     * Starts with an empty cancel PIN and the enter-PIN texts.
     */
    private fun setCancelAlertMode() {
        cancelModePin = arrayOfNulls(4)
        titleText.text = getString(R.string.enter_pin_title)
        descriptionText.text = getString(R.string.enter_pin_description)

        // background colour depends on the dispatched service type
        val alarmActivatedColor = when (alarmServiceType) {
            1 -> R.color.swipe_dispatch_fire_background
            2 -> R.color.swipe_dispatch_medical_background
            0 -> R.color.swipe_dispatch_police_background
            else -> R.color.alarm_pin_entry_background
        }

        parentContainer.setBackgroundResource(alarmActivatedColor)
        progressBar.indeterminateDrawable?.setColorFilter(
            PorterDuffColorFilter(
                alarmActivatedColor,
                PorterDuff.Mode.OVERLAY
            )
        )
    }

    /**
     * Clears both create arrays and returns to the first entry, so a new attempt never compares
     * against an old PIN.
     */
    private fun setCreateMode() {
        createModePin = arrayOfNulls(4)
        confirmModePin = arrayOfNulls(4)
        titleText.text = getString(R.string.create_pin_title)
        descriptionText.text = getString(R.string.create_pin_description)
        isConfirmMode = false
    }

    /**
     * Only the texts and the flag change; createModePin is kept.
     */
    private fun setConfirmMode() {
        titleText.text = getString(R.string.confirm_pin_title)
        descriptionText.text = getString(R.string.confirm_pin_description)
        isConfirmMode = true
    }

    /**
     * A single timer instance belongs to the fragment and is reused by each start and cancel call.
     */
    private val countDownTimer = object : CountDownTimer(
        COUNTDOWN_DURATION,
        COUNTDOWN_INTERVAL
    ) {
        override fun onTick(millisUntilFinished: Long) {
            // Gives elapsed time as a percentage; for example, 7500 ms left of 10000 gives (2500 /
            // 10000) * 100 = 25.
            val progressPercentage = ((COUNTDOWN_DURATION - millisUntilFinished) / COUNTDOWN_DURATION.toDouble() * 100).toInt()
            progressBar.progress = progressPercentage
        }

        // Stops the vibration and pins the progress at 100, which onResume checks.
        override fun onFinish() {
            vibratorService?.cancel()
            progressBar.progress = 100
            sendNoPinResultAndNavigate()
        }


    }

    /**
     * Scoped to this fragment, unlike sharedViewModel.
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(this, provideBaseViewModelFactory()).get(
            CreatePinViewModel::class.java
        )
    }

    /**
     * The dialog has a single neutral button, which runs the given callback. requireContext makes
     * the fragment attached a precondition.
     */
    private fun showErrorPinCode(message: String, onPositiveClick: DialogInterface.OnClickListener) {
        Dialog(
            context = requireContext(),
            title = getString(R.string.pin_training_invalid_pin_error_title),
            message = message,
            neutralButtonText = getString(R.string.dialog_try_again),
            neutralClickListener = onPositiveClick,
        ).show()
    }

    /**
     * Unlike showErrorPinCode, this uses context?.let, so it silently skips the dialog when the
     * fragment is detached.
     */
    private fun showErrorCancelAlarm(message: String, onPositiveClick: DialogInterface.OnClickListener) {
        context?.let {
            Dialog(
                context = it,
                title = it.resources.getString(R.string.enter_pin_error_cancel_alarm_title),
                message = message,
                neutralButtonText = it.resources.getString(
                    R.string.dialog_try_again
                ),
                neutralClickListener = onPositiveClick,
            ).show()
        }
    }

    companion object {
        /**
         * Key of the fragment result sent after a successful button-setup validation.
         */
        const val PIN_TRAINING_SUCCESS =
            "pin_training_success"
        const val ALARM_SOURCE =
            "alarm_source"
        /**
         * Ten seconds with a tick every 100 ms gives up to 100 progress updates.
         */
        private const val COUNTDOWN_DURATION = 10000L
        private const val COUNTDOWN_INTERVAL = 100L
    }
}
