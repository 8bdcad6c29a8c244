/*
 * Draws the top bar and keeps it in step with the activity-scoped SharedViewModel's currentScreen,
 * which holds a navigation destination id. Once the view exists, one coroutine collects
 * currentScreen to fade the logo in or hide it, and click listeners log analytics and navigate.
 * Profile and dispatch taps tag their event with the current safety tab when there is one. The
 * binding is valid only between onCreateView and onDestroyView, and every access here falls inside
 * that window.
 */
package com.lansalor.safe.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.lansalor.domain.usecases.analytics.events.EventSource
import com.lansalor.domain.usecases.analytics.events.EmergencyResponseTapped
import com.lansalor.domain.usecases.analytics.events.ProfileTapped
import com.lansalor.domain.usecases.analytics.events.withSource
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.databinding.FragmentTopBarBinding
import com.lansalor.safe.firebase.logEvent
import com.lansalor.safe.logger.LogCatUtils
import com.lansalor.safe.utils.AnimationUtil
import com.gallevo.sdk.Gallevo
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TopBarFragment : BaseFragment<SharedViewModel>() {
    /**
     * Backing field for the view binding; it is null before onCreateView and after onDestroyView.
     */
    private var _binding: FragmentTopBarBinding? = null
    /**
     * Non-null accessor that throws NullPointerException if it is read outside the view lifecycle.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentTopBarBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeNavigation()
        observeTapEvents()
    }

    private fun observeTapEvents() {
        binding.profileIcon.setOnClickListener {
            val source = getSourceBasedOnCurrentScreen()
            // The event is skipped when the current screen is not one of the three safety tabs,
            // but navigation still happens.
            source?.let { logEvent(ProfileTapped.withSource(it)) }
            navController.navigate(NavGraphDirections.actionTopBarFragmentToProfileGraph())
        }

        binding.dispatchIcon.setOnClickListener {
            val source = getSourceBasedOnCurrentScreen()

            source?.let { logEvent(EmergencyResponseTapped.withSource(it)) }

            goToDispatch()
        }

        // Tapping the logo shares the logcat file and uploads Gallevo debug data and logs.
        binding.arloLogo.setOnClickListener {
            val logCatUtils = LogCatUtils()
            logCatUtils.shareLogCatFile(requireActivity())

            Gallevo.uploadAllDebugDataAndLogs(requireContext())
        }
    }

    private fun getSourceBasedOnCurrentScreen() : EventSource? {
        // Maps the destination id to an analytics source; for example, navFamilySafety gives
        // FamilySource, and any other value gives null.
        return when (viewModel.currentScreen.value) {
            R.id.navCarSafety -> EventSource.CarSource
            R.id.navFamilySafety -> EventSource.FamilySource
            R.id.navPersonalSafety -> EventSource.PersonalSource
            else -> null
        }
    }

    private fun goToDispatch() {
        // Comparing with true treats a null value as not expired.
        val isPlanExpired = viewModel.subscriptionPlanRequired.value == true
        // Dispatch source code passed to the dispatch help screen; -1 when the screen is not a safety tab
        val source = viewModel.currentScreen.value.let { fragmentId ->
            when (fragmentId) {
                // For example, tapping while on navCarSafety passes 3 as the source argument.
                R.id.navCarSafety -> 3
                R.id.navFamilySafety -> 2
                R.id.navPersonalSafety -> 1
                else -> -1
            }
        }

        navController.navigate(
            NavGraphDirections.actionTopBarFragmentToDispatchHelpFragment(
                source,
                isPlanExpired
            )
        )
    }

    private fun observeNavigation() {
        // Launched on viewLifecycleOwner so collection stops with the view and never reaches a
        // cleared binding.
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs once for each emitted screen id; a new emission cancels any block still running
            // for the previous one.
            viewModel.currentScreen.collectLatest {
                val showLogo = it in listOf(
                    R.id.navPersonalSafety,
                    R.id.navCarSafety,
                    R.id.safetyContactsHintFragment
                )
                if (showLogo) {
                    // Skips the fade when the logo is already fully visible, so moving between two
                    // logo screens does not restart the 1000 ms animation.
                    if (binding.arloLogo.alpha != 1f) {
                        AnimationUtil.fadeIn(binding.arloLogo, 1000L)
                    }
                } else {
                    // Hides the logo instantly by alpha only, so it keeps its place in the layout.
                    binding.arloLogo.alpha = 0f
                }
            }
        }
    }

    override fun createViewModel() {
        // activityViewModels scopes the model to the hosting activity, so fragments in the same
        // activity share one instance and its currentScreen.
        val viewModel: SharedViewModel by activityViewModels()
        this.viewModel = viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }

}
