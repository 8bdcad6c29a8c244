/*
 * Runs a crash detection screen where a swipe knob turns crash detection on or off, and a bottom
 * sheet hosts a safety contacts child fragment. Releasing the knob leads to a permission check and
 * then to startGalleVo, which initializes the Gallevo SDK and reports the outcome to the view
 * model. A denial, a failure or a confirmed turn off goes through turnOffCrashDetection, which
 * resets the UI and tears the SDK down. The touch listener and both paths share
 * isCrashDetectionEnabled and the two knob stops, initialKnobPosition and swipeAreaRightEdge,
 * which are measured after layout. Each onStart adds a one shot layout listener that syncs the
 * screen with the saved setting.
 */
package com.lansalor.safe.dashboard.carSafety

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentOnAttachListener
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.CrashDetectionAttempted
import com.lansalor.domain.usecases.analytics.events.CrashDetectionDisabled
import com.lansalor.domain.usecases.analytics.events.CrashDetectionEnabled
import com.lansalor.domain.usecases.analytics.events.SafetyContactsTapped
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.domain.usecases.alarms.AlarmLocationState
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.BottomSheetAwareFragment
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.carSafety.gallevo.ZenManager
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.dashboard.safetyContacts.SafetyContactsFragment
import com.lansalor.safe.firebase.logEvent
import com.lansalor.safe.ui.BottomSheetLayout
import com.lansalor.safe.utils.AnimationUtil
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.InfoDialogCenter
import com.lansalor.safe.utils.SwrveAnalyticsHelper
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.isActivityRecognitionEnabled
import com.lansalor.safe.utils.extension.isFineLocationPermissionEnabled
import com.lansalor.safe.utils.extension.showWarningSnackbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.gallevo.sdk.Gallevo

/**
 * Hosts a swipe toggle over a bottom sheet and receives the sheet's expand and collapse events
 * through BottomSheetListener.
 */
class CarSafetyFragment : BottomSheetAwareFragment<CarSafetyViewModel>(),
    BottomSheetLayout.BottomSheetListener {

    /**
     * Scoped to the activity, so the alarm location and subscription state it holds are shared
     * with other screens; it is created through the same base factory as the fragment's own view
     * model.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels<SharedViewModel> { provideBaseViewModelFactory() }

    private var textDescription: TextView? = null
    private var imgCrashResponse: ImageView? = null
    private var swipeKnob: View? = null
    private var swipeArea: TextView? = null
    /**
     * The knob's x once it is first laid out. It is the left stop for drags and the target when
     * the knob snaps back, and it stays 0 until knob.post runs.
     */
    private var initialKnobPosition = 0f
    /**
     * Chooses which release rule the touch listener applies. It becomes true only in startGalleVo
     * and false only in turnOffCrashDetection.
     */
    private var isCrashDetectionEnabled: Boolean = false
    private var swipeAreaRightEdge = 0f //End of the swipe area in pixels
    /**
     * The offset between the knob's x and the finger's raw x at ACTION_DOWN, so the knob keeps its
     * place under the finger instead of jumping to it.
     */
    private var dragStartPosition = 0f
    private var snackbar: Snackbar? = null
    private var buttonMargin = 0f
    /**
     * Null until checkIsPrimaryDevice answers; the layout listener treats null as allowed.
     */
    private var isPrimaryDevice: Boolean? = null

    /**
     * Kept in a field so that onStop and the listener itself can remove the same instance that
     * onStart added.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Example: with initialKnobPosition 40 px, a release at x 60 or less counts as swiped back;
     * with a right edge of 500 px, a release at x 450 or more counts as reaching the end.
     */
    private val fudgeLeftEdgeFactor = 1.5 //1.5 * initialKnobPosition  ~ left edge
    private val fudgeRightEdgeFactor = 0.9 //.9 * swipeAreaRightEdge ~ right edge

    /**
     * This view model is scoped to this fragment, unlike sharedViewModel, so its state is dropped
     * with the fragment.
     */
    override fun createViewModel() {
        viewModel =
            ViewModelProvider(this, provideBaseViewModelFactory()).get(CarSafetyViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_car_safety, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val swipeTitle = view.findViewById<TextView>(R.id.swipe_dispatch_title)
        swipeKnob = view.findViewById<View>(R.id.swipe_dispatch_knob)
        swipeArea = view.findViewById(R.id.swipe_dispatch_swipe_area)
        textDescription = view.findViewById(R.id.text_description)
        imgCrashResponse = view.findViewById(R.id.img_crash_response)
        val howItWorks = view.findViewById<TextView>(R.id.text_how_it_works)
        val subscriptionExpiredLayout = view.findViewById<View>(R.id.subscription_expired_layout)
        val subscriptionExpiredTitle =
            view.findViewById<TextView>(R.id.subscription_expired_title)

        subscriptionExpiredTitle.text = getString(R.string.subscription_expired_title_car_safety)

        // Registers for onExpand and onCollapse; onCollapse reloads the contacts fragment each
        // time the sheet collapses.
        bottomSheet?.addBottomSheetListener(this)

        context?.let { context ->
            buttonMargin = context.resources.getDimension(R.dimen.car_safety_swipe_button_drag_limit)
        }

        howItWorks.setOnClickListener {
            ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.CrashDetectionInfoData))
        }

        (arguments ?: Bundle()).let {
            // Argument "result" picks the service named in the title: 0 is police, 1 is fire, and
            // any other value is medical. Without arguments, or without the key, it reads 0.
            val serviceName: String = when (it.getInt("result")) {
                0 -> {
                    getString(R.string.dispatch_help_police)
                }
                1 -> {
                    getString(R.string.dispatch_help_fire)
                }
                else -> {
                    getString(R.string.dispatch_help_medical)
                }
            }
            val swipeTitleString = String.format(getString(R.string.swipe_dispatch_title), serviceName)
            swipeTitle.text = swipeTitleString
        }

        // knob.post runs once the knob has been laid out, so x and width are real. The nested
        // area.post then measures the swipe area, and the touch listener is attached only after
        // both, so drags never start without bounds. The knob is disabled here until the primary
        // device answer or the layout listener enables it.
        swipeKnob?.let { knob ->
            knob.post {
                initialKnobPosition = knob.x
                knob.isEnabled = false

                swipeArea?.let { area ->
                    area.post {
                        val swipeAreaCoords = Rect()
                        area.getGlobalVisibleRect(swipeAreaCoords)
                        // Example: a visible right edge of 900 px, a knob 120 px wide and 10 dp at
                        // density 3 (30 px) give 900 - 120 - 30 = 750, the x where the knob stops.
                        swipeAreaRightEdge =
                            (swipeAreaCoords.right - knob.width.toFloat()) - Utils.convertDpToPx(
                                requireContext(),
                                10F
                            )
                        knob.setOnTouchListener(swipeKnobListener)
                    }
                }
            }
        }

        // Only a primary device may swipe. The answer is stored so that the layout listener
        // applies it again after each onStart.
        viewModel.checkIsPrimaryDevice { isPrimaryDevice ->
            this.isPrimaryDevice = isPrimaryDevice
            swipeKnob?.isEnabled = isPrimaryDevice
        }
        manageBackStack()

        // A child asks to close the sheet: it collapses and a fresh contacts fragment replaces
        // whatever the sheet showed.
        childFragmentManager.setFragmentResultListener(CLOSE_SHEET, this) { _, _ ->
            bottomSheet?.sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            returnToSafetyContactsFragment()
        }

        // A child asks to open the sheet: the tap is logged with the car source and the sheet
        // expands fully.
        childFragmentManager.setFragmentResultListener(OPEN_SHEET, this) { _, _ ->
            logEvent(SafetyContactsTapped.withSource(EventSource.CarSource))
            bottomSheet?.sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Collapses the sheet first, then asks the popup coordinator to show the add contact UI.
        childFragmentManager.setFragmentResultListener(ADD_SAFETY_CONTACT, this) { _, _ ->
            bottomSheet?.sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.SafetyAddContactData))
        }

        // A child sends a contact to edit; without a "safetyContact" parcelable in the bundle,
        // nothing happens.
        childFragmentManager.setFragmentResultListener(
            "updateSafetyContact",
            this
        ) { _, bundle ->
            val contact: ContactEntity? = bundle.getParcelable("safetyContact")
            contact?.let {
                navController.navigate(
                    CarSafetyFragmentDirections.actionCarSafetyFragmentToEditSafetyContactFragment(
                        contact
                    )
                )
            }
        }

        // Only the unknown location and outside US states show a dialog; every other state is
        // ignored.
        sharedViewModel.alarmLocationState.observe(viewLifecycleOwner, {
            when (it) {
                AlarmLocationState.UNKNOWN_LOCATION -> {
                    InfoDialogCenter.showCannotDetectPositionDialog(requireContext())
                }
                AlarmLocationState.OUTSIDE_US -> {
                    InfoDialogCenter.showHelpCannotBeSendDialog(requireContext())
                }
                else -> {}
            }
        })

        // When a plan is required, the expired overlay is shown and consumes every touch, so the
        // toggle below it cannot be used. False or null shows the crash detection info popup until
        // detectCrashShown is set, and after that it reloads the contacts sheet.
        sharedViewModel.subscriptionPlanRequired.observe(viewLifecycleOwner) {
            when (it) {
                true -> {
                    subscriptionExpiredLayout.isVisible = true
                    subscriptionExpiredLayout.setOnTouchListener { _, _ -> true }
                }
                else -> {
                    if (!PreferencesRepo.instance.detectCrashShown) {
                        ManagedViewDisplayCoordinator.send(
                            ManagedEvent.ShowUiEvent(
                                ViewTypeData.CrashDetectionInfoData
                            )
                        )
                    } else {
                        returnToSafetyContactsFragment()
                    }
                }
            }
        }

        // Measures the right stop again in screen coordinates, using 60 dp for the knob width and
        // 300 dp for the area width when the views are gone. Example: area x 60, width 900 and
        // knob 120 at density 3 give 60 + 900 - 120 - 30 = 810.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {

            val width: Int = swipeKnob?.width ?: Utils.convertDpToPx(requireContext(), 60f).toInt()

            val location = IntArray(2)
            swipeArea?.getLocationOnScreen(location)
            val areaWidth: Int = swipeArea?.width ?: Utils.convertDpToPx(requireContext(), 300f).toInt()

            swipeAreaRightEdge = (location[0] + areaWidth - width) -
                    Utils.convertDpToPx(requireContext(), 10f)

            // Posted so that removal and the state sync run after the current layout pass. Because
            // the listener removes itself, the sync runs once per onStart.
            Handler(Looper.getMainLooper()).post {
                swipeArea?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
                ArloLog.d(TAG, "Checking if enabled")
                // The saved setting decides the state: enabling rechecks every permission and may
                // start Gallevo, while disabling also tears the SDK down.
                if (viewModel.isCrashDetectionEnabledInSettings()) {
                    checkPermissionsAndEnableGalleVo()
                } else {
                    turnOffCrashDetection()
                }
                // Until the primary device check answers, the knob stays enabled as before.
                swipeKnob?.isEnabled = isPrimaryDevice != false
            }
        }

        // Each emission of showAllSet shows the all set popup.
        viewModel.showAllSet.observe(
            viewLifecycleOwner
        ) { ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.CrashDetectionAllSetData)) }

        // Asks the shared model to check alarms, which can lead to the alarm location dialogs
        // observed above.
        sharedViewModel.checkActiveAlarms()

        SwrveAnalyticsHelper.triggerEvent("vehicle_safety_pg")
        // Removed again in onDestroyView, so a recreated view does not register the listener
        // twice.
        addChildFragmentOnAttachListener()
    }

    private fun addChildFragmentOnAttachListener() {
        childFragmentManager.addFragmentOnAttachListener(onChildFragmentAttachListener)
    }

    private fun removeChildFragmentOnAttachListener() {
        childFragmentManager.removeFragmentOnAttachListener(onChildFragmentAttachListener)
    }

    /**
     * Back handling: if the sheet can be swiped and is expanded, the press only collapses it and
     * reloads contacts. Otherwise the press is handed on. The callback is bound to
     * viewLifecycleOwner, so it goes away with the view.
     */
    private fun manageBackStack() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val bottomSheetLayout = bottomSheet
                when {
                    bottomSheetLayout?.isSwipeable == true &&
                            BottomSheetBehavior.STATE_EXPANDED == bottomSheetLayout.sheetBehavior?.state -> {
                        hideKeyboard()
                        bottomSheet?.sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                        returnToSafetyContactsFragment()
                    }
                    else -> {
                        /*
                        Disable this callback and use the previous onBackPressed manager chain to
                        handle the back button press
                         */
                        isEnabled = false
                        // The callback is disabled first; otherwise dispatching again would reach
                        // this same callback and loop.
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    @SuppressLint("ClickableViewAccessibility")
    val swipeKnobListener = View.OnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragStartPosition = view.x - event.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                val initialKnobLeftEdge = initialKnobPosition
                // The check uses the knob's x before this move, so the knob follows the finger
                // only while it sits between the two stops.
                if (initialKnobLeftEdge <= view.x && view.x <= swipeAreaRightEdge) {
                    AnimationUtil.dragXAxis(view, event.rawX + dragStartPosition, 0L)
                }
            }
            MotionEvent.ACTION_UP -> {
                // When enabled, a release near the left snaps back and then asks for confirmation;
                // any other release returns the knob to the right stop. When disabled, only a
                // release past 90% of the right stop snaps right and starts the enable flow; any
                // other release goes back left.
                if (isCrashDetectionEnabled) {
                    if (view.x <= (initialKnobPosition * fudgeLeftEdgeFactor)) {
                        AnimationUtil.dragXAxis(view, initialKnobPosition,
                            ANIMATION_DURATION
                        ) { showTurnOffCrashDetectionDialog() }
                    } else {
                        AnimationUtil.dragXAxis(
                            view,
                            swipeAreaRightEdge,
                            ANIMATION_DURATION
                        )
                    }
                } else {
                    if (view.x >= (swipeAreaRightEdge * fudgeRightEdgeFactor)) {
                        AnimationUtil.dragXAxis(view, swipeAreaRightEdge,
                            ANIMATION_DURATION
                        ) {
                            logEvent(CrashDetectionAttempted.withSource(EventSource.CarSource))
                            checkPermissionsAndEnableGalleVo()
                        }
                    } else {
                        AnimationUtil.dragXAxis(view, initialKnobPosition,
                            ANIMATION_DURATION
                        )
                    }
                }
            }
        }
        true
    }

    override fun onStart() {
        super.onStart()
        // Each start adds the layout listener again, so returning to the screen syncs the toggle
        // with the saved setting once more.
        swipeArea?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onStop() {
        super.onStop()
        // Stops a pending layout listener from running while the fragment is not visible.
        swipeArea?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * Each time a child tagged "SafetyContactsFragment" attaches, the attached child is registered
     * for bottom sheet events.
     */
    private val onChildFragmentAttachListener = FragmentOnAttachListener { _, fragment ->
        when(fragment.tag) {
            "SafetyContactsFragment" -> {
                (childFragmentManager.findFragmentByTag(
                    "SafetyContactsFragment"
                ) as? SafetyContactsFragment?)?.let {
                    bottomSheet?.addBottomSheetListener(fragment)
                }
            }
        }
    }

    /**
     * Returns at once if the fragment is detached.
     */
    fun checkPermissionsAndEnableGalleVo() {
        val context = context ?: return

        // Gallevo starts only when activity recognition, fine location and battery optimization
        // exemption are all in place; otherwise the permission flow begins with activity
        // recognition.
        if (requireContext().isActivityRecognitionEnabled() &&
            Utils.appIsIgnoringBatteryOptimizations() &&
            isFineLocationPermissionEnabled()
        ) {
            startGalleVo()
        } else {
            // Otherwise the flow starts by asking for activity recognition, and each permission
            // result then comes back through performPermissionResultAction.
            requestActivityRecognitionPermissionWithSnackbar()
        }
    }

    /**
     * The knob has already slid left when this shows, so cancel calls showCrashDetectionIsEnabled
     * to slide it back right and restore the enabled look.
     */
    fun showTurnOffCrashDetectionDialog() {
        Dialog.showGenericPopup(requireContext(), getString(R.string.car_are_you_sure), getString(R.string.car_turning_off_crash_response),
        getString(R.string.car_turn_off), getString(R.string.dialog_cancel), DialogInterface.OnClickListener { _, _ ->
            logEvent(CrashDetectionDisabled.withSource(EventSource.CarSource))
            turnOffCrashDetection()
        }, DialogInterface.OnClickListener { _,_ ->
            showCrashDetectionIsEnabled()
        })
    }

    private fun hideKeyboard() {
        activity?.let {
            Utils.hideSoftKeyboard(it)
        }
    }

    /**
     * Resets the peek height and replaces the sheet's content with a new SafetyContactsFragment
     * under its tag, which fires onChildFragmentAttachListener.
     */
    fun returnToSafetyContactsFragment() {
        val peekHeight = resources.getDimension(R.dimen.safety_contact_bottom_sheet_peek_height)
        bottomSheet?.sheetBehavior?.peekHeight = peekHeight.toInt()
        // Replacing rather than adding keeps a single contacts fragment in the container after
        // repeated calls.
        childFragmentManager.commit {
            replace(R.id.bottomSheetFragmentContainer,
            SafetyContactsFragment::class.java, null,
                    "SafetyContactsFragment")
        }
    }

    /**
     * Enabled look: the knob slides to the right stop, and padding sits at the end rather than the
     * start, leaving room for the knob on the right. The image and the description become visible.
     */
    private fun showCrashDetectionIsEnabled() {
        swipeKnob?.let {
            AnimationUtil.dragXAxis(it, swipeAreaRightEdge, ANIMATION_DURATION)
        }

        swipeArea?.setPadding(
                0, requireContext().resources.getDimension(
                R.dimen.swipe_dispatch_swipe_area_padding_topBottom
        ).toInt(),
                requireContext().resources.getDimension(
                        R.dimen.swipe_dispatch_swipe_area_padding_startEnd
                ).toInt(),
                requireContext().resources.getDimension(
                        R.dimen.swipe_dispatch_swipe_area_padding_topBottom
                ).toInt()
        )

        swipeArea?.text = getString(R.string.car_enabled)
        context?.let {
            swipeArea?.background =
                it.getDrawable(R.drawable.swipe_car_safety_background_enabled)
        }

        imgCrashResponse?.setVisibility(View.VISIBLE)
        textDescription?.setVisibility(View.VISIBLE)
    }

    /**
     * The mirror of the enabled look, with padding at the start and the knob on the left; the
     * crash response image keeps whatever visibility it had.
     */
    private fun showCrashDetectionNotEnabled() {
        swipeKnob?.let {
            AnimationUtil.dragXAxis(it, initialKnobPosition, ANIMATION_DURATION)
        }

        swipeArea?.setPadding(
                requireContext().resources.getDimension(
                        R.dimen.swipe_dispatch_swipe_area_padding_startEnd
                ).toInt(),requireContext().resources.getDimension(
                R.dimen.swipe_dispatch_swipe_area_padding_topBottom
        ).toInt(),
                0,
                requireContext().resources.getDimension(
                        R.dimen.swipe_dispatch_swipe_area_padding_topBottom
                ).toInt()
        )

        swipeArea?.text = getString(R.string.car_disabled)
        textDescription?.setVisibility(View.VISIBLE)
        context?.let {
            swipeArea?.background =
                it.getDrawable(R.drawable.car_crash_toggle_background) }
    }

    override fun onExpand() {
        ArloLog.d(TAG, "onExpand")
    }

    override fun onCollapse() {
        ArloLog.d(TAG,"BottomSheet onCollapse")
        returnToSafetyContactsFragment()
    }

    /**
     * Codes 101 and 105 are handled alike: if granted, the flow continues in
     * onLocationPermissionGranted, and if denied, detection turns off with a location warning. If
     * 108 is granted, the location request follows; if denied, detection turns off.
     */
    override fun performPermissionResultAction(permission: Int, isGranted: Boolean) {
        ArloLog.d(TAG, "permission $permission result $isGranted")
        when (permission) {
            101,
            105 -> {
                if (isGranted) {
                    onLocationPermissionGranted()
                } else {
                    turnOffCrashDetection()
                    showWarningSnackbar(getString(R.string.permission_required_access_location))
                }
            }
            108 -> {
                if (isGranted) {
                    requestOSAppropriateLocationPermission()
                } else {
                    turnOffCrashDetection()
                    // When the system will no longer show a rationale for activity recognition
                    // (Android Q and later), the snackbar request is shown again with true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            !shouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION)) {
                        requestActivityRecognitionPermissionWithSnackbar(true)
                    }
                }
            }
        }
    }

    /**
     * Onboards through ZenManager, then requires the battery optimization exemption. The settings
     * button, close and dismiss all turn detection off, so after granting the exemption the user
     * has to swipe again.
     */
    private fun onLocationPermissionGranted() {
        ArloLog.d(TAG, "onLocationPermissionGranted")
        context?.let {
            ZenManager.getInstance().onBoardIfNeeded(it)
        }
        if (!Utils.appIsIgnoringBatteryOptimizations()) {
            Dialog.showGenericPopup(requireContext(),
                    getString(R.string.zen_battery_optimizations_title),
                    getString(R.string.zen_battery_optimization_message),
                    getString(R.string.dialog_settings),
                    getString(R.string.dialog_close),
                    DialogInterface.OnClickListener { _, _ ->
                        launchBatteryOptimizedSettings()
                        turnOffCrashDetection()
                    },
                    DialogInterface.OnClickListener { _, _ ->
                        turnOffCrashDetection()
                    },
                    DialogInterface.OnDismissListener {
                        turnOffCrashDetection()
                    })
        } else {
            startGalleVo()
        }
    }

    /**
     * When the SDK is not yet initialized, the enabled look is shown before the result arrives.
     * Success sets the flag, shows all set and reports both settings as true, while failure
     * reverts the toggle and shows the error code and message. When the SDK is already
     * initialized, only the UI and the flag change, with nothing logged or reported.
     */
    private fun startGalleVo() {
        if (!ZenManager.getInstance().isSdkInitialized(requireContext())) {
            ArloLog.d(TAG, "Zen setting up in Car Safety")
            showCrashDetectionIsEnabled()
            MainActivity.initializeGallevo(requireContext()) { result ->
                if (result.isSuccess) {
                    logEvent(CrashDetectionEnabled.withSource(EventSource.CarSource))
                    isCrashDetectionEnabled = true
                    viewModel.showAllSet()
                    viewModel.sendPrimaryDeviceCurrentSettings(true, true)
                } else {
                    turnOffCrashDetection()
                    Dialog.showGenericPopup(requireContext(),
                            getString(R.string.zen_setup_error_title), 
                            String.format(getString(R.string.zen_setup_error_message), 
                                    result.errorCode, 
                                    result.errorMessage),
                            getString(R.string.dialog_okay))
                }
            }
        } else {
            showCrashDetectionIsEnabled()
            isCrashDetectionEnabled = true
        }
    }

    /**
     * Turning off resets the flag, the UI and allSetShown, so the all set popup can show again on
     * the next enable. It reports the current location permission with crash detection false and
     * tears down Gallevo; without a context only the UI and the flag change.
     */
    private fun turnOffCrashDetection() {
        isCrashDetectionEnabled = false
        showCrashDetectionNotEnabled()
        PreferencesRepo.instance.allSetShown = false
        context?.let { context ->
            viewModel.sendPrimaryDeviceCurrentSettings(context.isFineLocationPermissionEnabled(), false)
            ArloLog.d(TAG, "GalleVo tear down")
            // The teardown outcome goes to the view model, with a null error message passed on as
            // an empty string.
            Gallevo.teardown(context) { teardown ->
                viewModel.onGalleVoTeardown(teardown.isSuccess, teardown.errorMessage ?: "")
            }
        }
    }

    /**
     * Opens the system screen that lists battery optimization settings.
     */
    private fun launchBatteryOptimizedSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
        startActivity(intent)
    }

    /**
     * Clears view references so that the view hierarchy is not held past the view's lifetime, and
     * dismisses any snackbar still showing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        removeChildFragmentOnAttachListener()
        textDescription = null
        imgCrashResponse = null
        swipeArea = null
        snackbar?.dismiss()
    }

    /**
     * The three sheet keys are the fragment result keys that children send to this fragment's
     * childFragmentManager. ANIMATION_DURATION is the snap duration in milliseconds.
     */
    companion object {
        const val ADD_SAFETY_CONTACT = "addSafetyContact"
        const val OPEN_SHEET = "openSheet"
        const val CLOSE_SHEET = "closeSheet"
        const val ANIMATION_DURATION = 200L
    }
}
