/*
 * Shows the safety contacts hint as a dialog and records that it was shown. When the view is
 * created, it sets the shownSafetyHint preference. A tap on the outer container or on the close
 * button dismisses the dialog at once. onDismiss then sends ManagedViewDisplayCoordinator a
 * DismissUiEvent for ViewType.SafetyContactsHint, tagged with displayRequestId(), before calling
 * the superclass.
 */
package com.lansalor.safe.dashboard.safetyContacts

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentSafetyContactsHintBinding
import com.lansalor.safe.utils.extension.displayRequestId

class SafetyContactsHintFragment : BaseDialogFragment<BaseViewModel>() {

    private lateinit var binding: FragmentSafetyContactsHintBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSafetyContactsHintBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is set as soon as the view exists, so the hint counts as shown even if the user
        // closes it straight away.
        PreferencesRepo.getInstance().shownSafetyHint = true
        binding.safetyContactHintContainerParent.setOnClickListener {
            dismissNow()
        }

        binding.safetyContactClose.setOnClickListener {
            dismissNow()
        }
    }

    /**
     * Any dismissal passes through here, whichever listener triggered it, so the coordinator hears
     * of every close.
     */
    override fun onDismiss(dialog: DialogInterface) {
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(
                ViewType.SafetyContactsHint,
                displayRequestId(),
            )
        )
        super.onDismiss(dialog)

    }

    override fun createViewModel() {
        // Uses a plain BaseViewModel scoped to this fragment. Nothing else in this file reads it.
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }
}
