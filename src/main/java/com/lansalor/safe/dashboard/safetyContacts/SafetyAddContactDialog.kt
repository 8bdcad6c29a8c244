/*
 * Shows a one-button hint dialog that sends the user to the add-safety-contact screen. Tapping the
 * button navigates there and then removes the dialog right away. Every dismissal, whether by the
 * button or any other route, goes through onDismiss. That method reports a DismissUiEvent for
 * ViewType.SafetyAddContact, tagged with displayRequestId(), to ManagedViewDisplayCoordinator.
 */
package com.lansalor.safe.dashboard.safetyContacts

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.SnackbarAddContactHintBinding
import com.lansalor.safe.utils.extension.displayRequestId
import com.lansalor.safe.utils.extension.navigate
import androidx.lifecycle.ViewModelProvider

class SafetyAddContactDialog : BaseDialogFragment<BaseViewModel>() {

    private lateinit var binding: SnackbarAddContactHintBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated with attachToParent false because the fragment machinery attaches the returned
        // root itself.
        binding = SnackbarAddContactHintBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The dialog reads no view-model state, so the plain BaseViewModel is enough here.
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[BaseViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.addContactHintButton.setOnClickListener {
            // The navigation runs before dismissNow so that it starts while this dialog is still
            // the current destination.
            navigate(SafetyAddContactDialogDirections.actionSafetyAddContactDialogToAddSafetyContactFragment())
            dismissNow()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The event goes out before super.onDismiss, so the coordinator hears of it even though
        // the fragment is being torn down.
        ManagedViewDisplayCoordinator.send(ManagedEvent.DismissUiEvent(ViewType.SafetyAddContact, displayRequestId()))
        super.onDismiss(dialog)
    }
}
