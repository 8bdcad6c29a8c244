/*
 * Shows the member-offline dialog for the member id passed as a navigation argument. Its OK button
 * opens that member's details and closes the dialog. Whenever the dialog is dismissed, it reports
 * a MemberOffline dismiss event with this dialog's request id to ManagedViewDisplayCoordinator
 * before normal dismiss handling runs.
 */
package com.lansalor.safe.dashboard.offline

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentMemberOfflineBinding
import com.lansalor.safe.utils.extension.displayRequestId
import com.lansalor.safe.utils.extension.navigate

class MemberOfflineDialogFragment : BaseDialogFragment<BaseViewModel>() {
    /**
     * Assigned in onCreateView, so touching it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentMemberOfflineBinding
    /**
     * Read lazily from the fragment arguments through MemberOfflineDialogFragmentArgs, which
     * throws if member_id is missing or null.
     */
    private val args by navArgs<MemberOfflineDialogFragmentArgs>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMemberOfflineBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.memberOfflineOkayButton.setOnClickListener {
            // Navigation is issued first, then dismissNow removes the dialog synchronously instead
            // of scheduling the removal.
            navigate(NavGraphDirections.actionToMemberDetails(args.memberId))
            dismissNow()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs on any dismissal, not just the button path, so the coordinator hears of every
        // close.
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(
                viewType = ViewType.MemberOffline,
                requestId = displayRequestId()
            )
        )
        super.onDismiss(dialog)
    }

    /**
     * Uses the base view model class itself, scoped to this fragment.
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }
}
