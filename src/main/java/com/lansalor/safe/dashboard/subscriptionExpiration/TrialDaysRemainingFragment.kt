/*
 * Shows a full-screen dialog that tells the user how many trial days are left, with the count in
 * red between two localized phrases. The count comes from the navigation arguments, read through
 * navArgs. It picks the plural form and fills in the number shown. The binding is inflated in
 * onCreateView and then filled in onViewCreated, so that order must hold. When the dialog is
 * dismissed, onDismiss sends a DismissUiEvent tagged TrialDaysRemaining, with the display request
 * id, to ManagedViewDisplayCoordinator before the base class finishes the dismissal.
 */
package com.lansalor.safe.dashboard.subscriptionExpiration

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.color
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs

import com.lansalor.safe.R
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentTrialDaysRemainingBinding
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.displayRequestId

class TrialDaysRemainingFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Built from the fragment's argument bundle on first access; if days_remaining is missing,
     * fromBundle throws IllegalArgumentException.
     */
    private val args: TrialDaysRemainingFragmentArgs by navArgs()
    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentTrialDaysRemainingBinding

    // Override methods
    override fun createViewModel() {
        // A plain BaseViewModel scoped to this fragment, since this screen keeps no state of its
        // own.
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment system adds the returned root to the
        // container itself.
        binding = FragmentTrialDaysRemainingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Set height
        binding.parentContainer.layoutParams = binding.parentContainer.layoutParams.apply {
            height = Utils.getScreenHeight(requireContext())
        }
        val daysRemaining = args.daysRemaining
        // daysRemaining is passed twice: first to choose the plural form, then as the format
        // argument, so 1 and 5 can pick different wording.
        val daysRemainingTitle = resources.getQuantityString(
            R.plurals.subscription_information_days_left,
            daysRemaining,
            daysRemaining
        )
        // Spaces are added by hand around the middle part, and only that middle part gets the red
        // color span.
        val text = SpannableStringBuilder()
            .append(getString(R.string.subscription_information_days_you_have_title) + " ")
            .color(Color.RED) { append(daysRemainingTitle) }
            .append(" " + getString(R.string.subscription_information_days_left_title))
        binding.subscriptionValidationTitle.text = text
        binding.subscriptionValidationDescription.text =
            getString(R.string.subscription_information_days_left_message)
        // Made visible in code, so the close button shows whatever its default visibility in the
        // layout is.
        binding.subscriptionValidationCloseButton.isVisible = true
        binding.subscriptionValidationCloseButton.setOnClickListener {
            // dismissNow closes the dialog at once, which leads to onDismiss below.
            dismissNow()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Sent before super.onDismiss; displayRequestId tells the coordinator which display
        // request has ended.
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(
                ViewType.TrialDaysRemaining,
                displayRequestId()
            )
        )
        super.onDismiss(dialog)
    }
}
