/*
 * Shows a confirm-or-cancel dialog for a firmware update, taking the update file path and MD5 sum
 * from its navigation arguments. Confirm navigates to the firmware update graph with those same
 * two values and then closes the dialog; cancel only closes it. Every close of the dialog passes
 * through onDismiss, which tells ManagedViewDisplayCoordinator that the FirmwareUpdateOverlay view
 * is gone, tagged with displayRequestId(). The binding is assigned in onCreateView, and the click
 * listeners in onViewCreated use it, so that call order must hold.
 */
package com.lansalor.safe.bluetooth.overlay

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.lansalor.safe.NavGraphDirections
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentFirmwareUpdateOverlayBinding
import com.lansalor.safe.utils.extension.displayRequestId

class FirmwareUpdateOverlayFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentFirmwareUpdateOverlayBinding
    /**
     * Parsed lazily from the fragment arguments on first access, so a missing or null path or
     * checksum only fails when confirm is tapped.
     */
    private val args by navArgs<FirmwareUpdateOverlayFragmentArgs>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFirmwareUpdateOverlayBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.updateFirmwareConfirm.setOnClickListener {
            // The directions are built and navigated to here.
            findNavController().navigate(
                NavGraphDirections.actionToFirmwareUpdateGraph(args.updateFilePath, args.md5Sum)
            )
            // Navigation is issued first, while the fragment is still attached, and then the
            // dialog is removed synchronously.
            dismissNow()
        }
        binding.updateFirmwareCancel.setOnClickListener {
            dismissNow()
        }
    }

    /**
     * Runs for every way the dialog closes, including back or an outside tap, so the coordinator
     * hears about closes that skip both buttons.
     */
    override fun onDismiss(dialog: DialogInterface) {
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(ViewType.FirmwareUpdateOverlay, displayRequestId())
        )
        super.onDismiss(dialog)
    }

    /**
     * A plain BaseViewModel is enough because this screen keeps no state of its own.
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }
}
