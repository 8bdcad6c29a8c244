/*
 * Shows a dialog with one OK button that closes it. Each dismissal is reported to
 * ManagedViewDisplayCoordinator as a DismissUiEvent tagged with ViewType.CrashDetectionAllSet and
 * this fragment's displayRequestId().
 */
package com.lansalor.safe.dashboard.carSafety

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
import com.lansalor.safe.databinding.FragmentCrashDetectionAllSetBinding
import com.lansalor.safe.utils.extension.displayRequestId

class YourAllSetFragment : BaseDialogFragment<BaseViewModel>() {
    /**
     * Assigned in onCreateView. Reading it before then throws
     * UninitializedPropertyAccessException, so onViewCreated relies on that order.
     */
    private lateinit var binding: FragmentCrashDetectionAllSetBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCrashDetectionAllSetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.buttonOk.setOnClickListener {
            // dismissNow removes the dialog at once, without posting the fragment transaction, and
            // the resulting dismissal runs onDismiss below.
            dismissNow()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs for any dismissal, not only the OK button, and sends the event before the base
        // handling.
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(
                ViewType.CrashDetectionAllSet,
                displayRequestId()
            )
        )
        super.onDismiss(dialog)
    }

    override fun createViewModel() {
        // Scopes a plain BaseViewModel to this fragment, so the same instance survives its
        // configuration changes.
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }
}
