/*
 * Shows a dialog that explains crash detection. When its view is created, it records in
 * preferences that the dialog has been shown. Its button closes the dialog, and its terms link
 * opens a web page through the car safety navigation action. Every dismissal, whatever the cause,
 * reports the crash detection info view to the popup coordinator. The dialog keeps no state of its
 * own, so it uses a plain BaseViewModel.
 */
package com.lansalor.safe.dashboard.carSafety

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentDetectingACrashBinding
import com.lansalor.safe.utils.extension.displayRequestId
import com.lansalor.safe.utils.extension.navigate

class CrashDetectionFragment : BaseDialogFragment<BaseViewModel>() {

    private lateinit var binding: FragmentDetectingACrashBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDetectingACrashBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is set as soon as the view exists, before the user does anything, so the dialog
        // counts as shown even if it is closed some other way.
        PreferencesRepo.getInstance().detectCrashShown = true

        binding.buttonGotIt.setOnClickListener {
            // dismissNow closes the dialog synchronously; onDismiss below still runs and notifies
            // the coordinator.
            dismissNow()
        }

        binding.termsOfUse.setOnClickListener {
            // The link and page title are passed as arguments under the keys "url" and
            // "page_title", next to the generated navigation action.
            val bundle = bundleOf(
                "url" to getString(R.string.car_terms_of_use_link),
                "page_title" to getString(R.string.car_terms_of_use)
            )
            navigate(CarSafetyFragmentDirections.actionCarSafetyFragmentToWebViewFragment(), bundle)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The message is tagged with this dialog's display request id so the coordinator can match
        // it to the request that opened the dialog; it is sent before the base dismissal runs.
        ManagedViewDisplayCoordinator.send(ManagedEvent.DismissUiEvent(ViewType.CrashDetectionInfo, displayRequestId()))
        super.onDismiss(dialog)
    }

    override fun createViewModel() {
        // The view model is scoped to this fragment, so it lasts only as long as the dialog does.
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }
}
