/*
 * Shows three emergency dispatch options (police, fire, medical) and decides whether a tap moves
 * on to an alarm confirmation or shows an explanatory dialog. Tap handling is rebuilt each time
 * the shared view model's alarm location state emits, and combines that state with the
 * subscriptionExpired navigation argument and the current location permission. A tap that passes
 * every check logs an analytics event tagged with the source from the arguments, sends a
 * ConfirmAlarmData event carrying 0, 1 or 2 to the display coordinator, and pops this screen. Icon
 * and text colours are set separately by checkForSubscription and by permission results, and view
 * references live from onViewCreated until onDestroyView clears them.
 */
package com.lansalor.safe.dashboard.dispatchHelp

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.alarms.AlarmLocationState
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.RequestFireResponseTapped
import com.lansalor.domain.usecases.analytics.events.RequestMedicalResponseTaped
import com.lansalor.domain.usecases.analytics.events.RequestPoliceResponseTapped
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.domain.utils.Utils
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.R
import com.lansalor.safe.base.PermissionsFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.firebase.logEvent
import com.lansalor.safe.utils.InfoDialogCenter
import com.lansalor.safe.utils.extension.isFullLocationPermissionEnabled
import com.lansalor.safe.utils.extension.locationPermissionDenied
import com.google.android.material.color.MaterialColors

class DispatchHelpFragment : PermissionsFragment<SharedViewModel>() {

    /**
     * Values matched against args.source in getEventSourceFromArg; any other value means taps log
     * no analytics event.
     */
    companion object {
        const val SOURCE_PERSONAL_SAFETY = 1
        const val SOURCE_FAMILY_SAFETY   = 2
        const val SOURCE_CAR_SAFETY      = 3
    }

    private val args: DispatchHelpFragmentArgs by navArgs()

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig
            .builder()
            .showBottomNavBar(false)
            .build()
    }

    private var isLocationGranted: Boolean = false

    /**
     * Nullable so they can be released in onDestroyView; every use goes through ?. so a call after
     * the view is gone does nothing.
     */
    private var policeDispatch: View?          = null
    private var fireDispatch: View?            = null
    private var medicalDispatch: View?         = null
    private var policeDispatchImage: ImageView?        = null
    private var fireDispatchImage: ImageView?        = null
    private var medicalDispatchImage: ImageView?        = null
    private var policeDispatchText: TextView?        = null
    private var fireDispatchText: TextView?        = null
    private var medicalDispatchText: TextView?        = null
    private var subscriptionNeeded: TextView?        = null
    private var subscriptionLearnMore: TextView?        = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dispatch_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val backButton = view.findViewById<ImageView>(R.id.dispatch_help_close_button)

        policeDispatch = view.findViewById(R.id.dispatch_help_police_container)
        fireDispatch = view.findViewById(R.id.dispatch_help_fire_container)
        medicalDispatch = view.findViewById(R.id.dispatch_help_medical_container)

        policeDispatchImage = view.findViewById(R.id.dispatch_help_police_image)
        fireDispatchImage = view.findViewById(R.id.dispatch_help_fire_image)
        medicalDispatchImage = view.findViewById(R.id.dispatch_help_medical_image)

        policeDispatchText = view.findViewById(R.id.dispatch_help_police_name)
        fireDispatchText = view.findViewById(R.id.dispatch_help_fire_name)
        medicalDispatchText = view.findViewById(R.id.dispatch_help_medical_name)

        subscriptionNeeded = view.findViewById(R.id.subscription_needed_text)
        subscriptionLearnMore = view.findViewById(R.id.subscription_needed_learn_more)

        // Runs before the observer is attached, so the icons reflect the subscription state before
        // the first alarm state arrives.
        checkForSubscription()

        (viewModel as SharedViewModel).alarmLocationState.observe(viewLifecycleOwner) { alarmState ->
            ArloLog.d(getTAG(), "alarmState is $alarmState")
            when (alarmState) {
                AlarmLocationState.AVAILABLE -> {
                    // With an expired subscription this branch sets no listeners, so the
                    // containers keep whatever listener an earlier emission set, or none.
                    if (!args.subscriptionExpired) {
                        // Comparing with true treats a null context, when the fragment is
                        // detached, the same as a missing permission.
                        if (context?.isFullLocationPermissionEnabled() == true) {
                            setAlarmButtonsAction(enabled = true)
                        } else {
                            setAlarmButtonsAction(enabled = false) {
                                InfoDialogCenter.showCannotDetectPositionDialog(requireContext())
                            }
                        }
                    }
                }
                // Out of the US the buttons are disabled whatever the permission or subscription
                // state.
                AlarmLocationState.OUTSIDE_US -> {
                    setAlarmButtonsAction(enabled = false) {
                        InfoDialogCenter.showHelpCannotBeSendDialog(requireContext())
                    }
                }
                else -> {
                    setAlarmButtonsAction(enabled = false) {
                        InfoDialogCenter.showCannotDetectPositionDialog(requireContext())
                    }
                }
            }
        }
        backButton.setOnClickListener { closeFragment() }
        handleOnBackPress()
    }

    private fun handleOnBackPress() {
        // Enabled from creation; registering it with viewLifecycleOwner removes it automatically
        // when the view is destroyed.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeFragment()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun closeFragment() {
        navController.popBackStack()
    }

    /**
     * Returns null for an unknown source, e.g. source 4, and callers then skip logging but still
     * navigate.
     */
    private fun getEventSourceFromArg(): EventSource? =
        when (args.source) {
            SOURCE_PERSONAL_SAFETY -> EventSource.PersonalSource
            SOURCE_FAMILY_SAFETY   -> EventSource.FamilySource
            SOURCE_CAR_SAFETY      -> EventSource.CarSource
            else -> null
        }

    /**
     * Each call replaces all three click listeners, and the value of enabled is fixed at the time
     * of the call, so the latest alarm state emission decides tap behaviour. The default
     * onDisableClick does nothing.
     */
    private fun setAlarmButtonsAction(
        enabled: Boolean,
        onDisableClick: () -> Unit = { }
    ) {
        ArloLog.d(getTAG(), "setAlarmButtons enabled: $enabled")
        // Alarm type passed on: 0 = police, 1 = fire, 2 = medical
        policeDispatch?.setOnClickListener {
            if (enabled) {
                getEventSourceFromArg()?.let { src ->
                    logEvent(RequestPoliceResponseTapped.withSource(src))
                }
                navigateIfEnabled(0)
            } else onDisableClick()
        }
        fireDispatch?.setOnClickListener {
            if (enabled) {
                getEventSourceFromArg()?.let { src ->
                    logEvent(RequestFireResponseTapped.withSource(src))
                }
                navigateIfEnabled(1)
            } else onDisableClick()
        }
        medicalDispatch?.setOnClickListener {
            if (enabled) {
                getEventSourceFromArg()?.let { src ->
                    logEvent(RequestMedicalResponseTaped.withSource(src))
                }
                navigateIfEnabled(2)
            } else onDisableClick()
        }
    }

    /**
     * Checks again at tap time: an expired subscription makes the tap do nothing, and a missing
     * permission or disabled GPS re-requests permission instead of navigating. For example, a fire
     * tap with permission and GPS on sends ConfirmAlarmData(1).
     */
    private fun navigateIfEnabled(result: Int) {
        if (!args.subscriptionExpired) {
            if (context?.isFullLocationPermissionEnabled() == true && Utils.isGpsLocationEnabled()) {
                ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.ConfirmAlarmData(result)))
                // The confirm event is sent first, then this screen leaves the back stack.
                navController.popBackStack() // pop this fragment after navigation
            } else {
                requestOSAppropriateLocationPermission()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Requests permission on every start, so returning to the screen re-checks it; the outcome
        // comes back through performPermissionResultAction.
        requestOSAppropriateLocationPermission()
    }

    /**
     * The fragment can outlive its view, so the held views are dropped here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        policeDispatch = null
        fireDispatch = null
        medicalDispatch = null
        
        policeDispatchImage = null
        fireDispatchImage = null
        medicalDispatchImage = null
        
        policeDispatchText = null
        fireDispatchText = null
        medicalDispatchText = null

        subscriptionLearnMore = null
        subscriptionNeeded = null
    }

    /**
     * Scoped to the activity's viewModelStore, so this fragment shares its SharedViewModel
     * instance, including alarmLocationState, with other fragments scoped to the same activity.
     */
    override fun createViewModel() {
        viewModel =
            createViewModelLazy(
                SharedViewModel::class,
                { requireActivity().viewModelStore },
                { requireActivity().defaultViewModelCreationExtras },
                { provideBaseViewModelFactory() },
            ).value
    }

    
    override fun performPermissionResultAction(
        permission: Int,
        isGranted: Boolean,
    ) {
        // Only request code 101 is handled; results for any other code are ignored.
        if (permission == 101) {
            isLocationGranted = isGranted
            if (isGranted) {
                // Restores the icons and colours that a previous denial may have greyed out,
                // unless the subscription is expired.
                checkForSubscription()
                // Fetches a location only when the state is not already AVAILABLE; the new state
                // then reaches the observer above and rebuilds the listeners.
                if ((viewModel as SharedViewModel).alarmLocationState.value !=
                    AlarmLocationState.AVAILABLE
                ) {
                    viewModel.getUserLocation()
                }
            } else {
                // Only changes the look of the buttons; the click listeners set by the observer
                // stay as they are.
                disableEmergencyButtons()
                locationPermissionDenied()
            }
        }
    }

    private fun checkForSubscription() {
        // The expired state greys out the buttons, shows the notice and makes the learn-more link
        // open its URL in a viewer chosen by the system.
        if (args.subscriptionExpired) {
            disableEmergencyButtons()
            subscriptionNeeded?.visibility = View.VISIBLE
            subscriptionLearnMore?.visibility = View.VISIBLE
            subscriptionLearnMore?.setOnClickListener {
                val openURL = Intent(Intent.ACTION_VIEW)
                openURL.data = Uri.parse(getString(R.string.arlo_dispatch_help_learn_more_url))
                startActivity(openURL)
            }
        } else {
            enableEmergencyButtons()
            subscriptionNeeded?.visibility = View.GONE
            subscriptionLearnMore?.visibility = View.GONE
            // Clears the listener so the hidden link cannot keep a stale action.
            subscriptionLearnMore?.setOnClickListener(null)
        }
    }

    private fun enableEmergencyButtons() {
        fireDispatchImage?.setImageResource(R.drawable.dispatch_fire)
        policeDispatchImage?.setImageResource(R.drawable.dispatch_police)
        medicalDispatchImage?.setImageResource(R.drawable.dispatch_medical)
        // Reads the colour from the theme attribute and falls back to black if the attribute does
        // not resolve.
        val backButtonColor = MaterialColors.getColor(requireContext(), R.attr.backButtonColor, Color.BLACK)
        fireDispatchText?.setTextColor(backButtonColor)
        policeDispatchText?.setTextColor(backButtonColor)
        medicalDispatchText?.setTextColor(backButtonColor)
    }

    private fun disableEmergencyButtons() {
        fireDispatchImage?.setImageResource(R.drawable.dispatch_fire_disabled)
        policeDispatchImage?.setImageResource(R.drawable.dispatch_police_disabled)
        medicalDispatchImage?.setImageResource(R.drawable.dispatch_medical_disabled)
        // The theme argument is null, so the colour resource is resolved without a theme.
        fireDispatchText?.setTextColor(ResourcesCompat.getColor(resources, R.color.dispatch_help_option_disabled, null))
        policeDispatchText?.setTextColor(ResourcesCompat.getColor(resources, R.color.dispatch_help_option_disabled, null))
        medicalDispatchText?.setTextColor(ResourcesCompat.getColor(resources, R.color.dispatch_help_option_disabled, null))
    }
}
