/*
 * Shows a dialog about one family member, looked up by the memberId navigation argument in the
 * activity-scoped SharedViewModel. onCreateView must run before onViewCreated, because
 * onViewCreated fills the inflated binding with texts formatted from the member's first name and
 * wires a close button and an SMS shortcut. Every way the dialog can be dismissed goes through
 * onDismiss, which reports the closing to ManagedViewDisplayCoordinator.
 */
package com.lansalor.safe.dashboard.locationDisabled

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentLocationDisabledBinding
import com.lansalor.safe.utils.extension.displayRequestId

class LocationDisabledFragment : BaseDialogFragment<BaseViewModel>() {
    private lateinit var binding: FragmentLocationDisabledBinding
    private val args: LocationDisabledFragmentArgs by navArgs()
    /**
     * Scoped to the activity, so this dialog reads the same member data as the activity's other
     * screens, not a fresh copy.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels { provideBaseViewModelFactory() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLocationDisabledBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val memberId = args.memberId
        // The lookup can yield null, for example for an unknown id, so every later use goes
        // through safe calls instead of failing.
        val familyMember = sharedViewModel.getFamilyMember(memberId)

        binding.locationDisabledClose.setOnClickListener {
            // dismissNow closes the dialog at once, and the dismissal still reaches onDismiss
            // below, so the coordinator is told.
            dismissNow()
        }
        // Opens an SMS to the member when a phone number is known
        binding.locationDisabledText.setOnClickListener {
            familyMember?.phoneNumber?.let {
                // A stored but empty number is ignored, so the tap does nothing. A number such as
                // 123 becomes the URI smsto:123, which ACTION_SENDTO hands to a messaging app.
                if (it.isNotEmpty()) {
                    val messageIntent = Intent(Intent.ACTION_SENDTO)
                    messageIntent.data = Uri.parse("smsto:$it")
                    requireContext().startActivity(messageIntent)
                }
            }
        }

        binding.locationDisabledDescription.text =
            String.format(getString(R.string.snackbar_location_message), familyMember?.firstName)

        binding.locationDisabledText.text =
            String.format(
                getString(R.string.snackbar_location_text_member),
                familyMember?.firstName
            )
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Sent before super.onDismiss for every dismissal, tagged with ViewType.LocationDisabled
        // and displayRequestId(), so the coordinator learns that this view is gone.
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(
                ViewType.LocationDisabled,
                displayRequestId()
            )
        )
        super.onDismiss(dialog)
    }

    override fun createViewModel() {
        // The fragment-scoped BaseViewModel holds none of the data shown; that comes from
        // sharedViewModel.
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }
}
