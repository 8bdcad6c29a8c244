/*
 * Shows a dialog announcing that a subscription or trial has started, filling its title and
 * description from navigation arguments when they are present. The view model is taken from the
 * hosting activity, so every fragment of this type in that activity gets the same instance and its
 * success LiveData. Tapping the button asks the view model to record the trial start as viewed.
 * The dialog closes only when success emits true. Whenever the dialog is dismissed, it reports a
 * TrialStarted dismissal, with its display request id, to ManagedViewDisplayCoordinator.
 */
package com.lansalor.safe.dashboard.subscriptionStarted

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentSubscriptionStartedBinding
import com.lansalor.safe.utils.extension.displayRequestId

class SubscriptionStartedFragment: BaseDialogFragment<SubscriptionStartedViewModel>() {

    private lateinit var binding: FragmentSubscriptionStartedBinding

    private val args: SubscriptionStartedFragmentArgs by navArgs()

    override fun createViewModel() {
        // Activity scope keeps the view model alive across re-shows of this dialog within the same
        // activity.
        viewModel = ViewModelProvider(requireActivity())[SubscriptionStartedViewModel::class.java]
    }

    override val uiConfig: ScreenUiConfig = ScreenUiConfig.builder()
        .showBottomNavBar(false)
        .build()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSubscriptionStartedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null title or description leaves the text already set in the layout.
        args.subscriptionTitle?.let {
            binding.subscriptionStartedTitle.setText(it)
        }
        args.subscriptionDescription?.let {
            binding.subscriptionStartedDescription.setText(it)
        }

        binding.subscriptionStartedOkayButton.setOnClickListener {

            // When no trial start type was passed, the no-argument overload is called instead.
            args.trialStartType?.let {
                viewModel.setTrialStartViewed(it)
            } ?: viewModel.setTrialStartViewed()
        }

        // Tied to the view lifecycle so the observer stops when the view is destroyed; false
        // values are ignored.
        viewModel.success.observe(viewLifecycleOwner) {
            if(it)
                dismissNow()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs for every dismissal path, including dismissNow after success.
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(
                ViewType.TrialStarted,
                this.displayRequestId()
            )
        )
        super.onDismiss(dialog)
    }
}
