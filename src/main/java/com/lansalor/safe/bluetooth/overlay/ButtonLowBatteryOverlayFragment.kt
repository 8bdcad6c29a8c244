/*
 * Shows a low-battery overlay dialog whose one button closes it. Each time the dialog is
 * dismissed, it tells ManagedViewDisplayCoordinator that the ButtonLowBatteryOverlay view is gone,
 * tagged with this fragment's display request id. It has no screen logic, so a plain BaseViewModel
 * fills the slot the base class requires.
 */
package com.lansalor.safe.bluetooth.overlay

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentButtonLowBatteryOverlayBinding
import com.lansalor.safe.utils.extension.displayRequestId

class ButtonLowBatteryOverlayFragment : BaseDialogFragment<BaseViewModel>() {
    private lateinit var binding: FragmentButtonLowBatteryOverlayBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = FragmentButtonLowBatteryOverlayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // dismissNow closes the dialog at once instead of queuing the transaction, and onDismiss
        // below then reports it.
        binding.lowBatteryButton.setOnClickListener { dismissNow() }
    }

    /**
     * This runs however the dialog is closed, not only from the button. The coordinator is sent
     * the event before the base class finishes the dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(ViewType.ButtonLowBatteryOverlay, displayRequestId())
        )

        super.onDismiss(dialog)
    }

    /**
     * A BaseViewModel scoped to this fragment meets the base class contract without adding
     * behaviour.
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[BaseViewModel::class.java]
    }
}
