/*
 * Shows a dialog asking the user to allow physical activity recognition. Navigation arguments
 * choose its wording and its mode. In normal mode the main button requests the runtime permission,
 * or reports it as granted when no request is needed, and the result goes out through navEvent as
 * PermissionNavEvent code 108. In settings mode the button opens this app's system details page
 * and sends no event. Each time the dialog is dismissed, onDismiss reports a DismissUiEvent for
 * ViewType.EnableActivityRecognition to ManagedViewDisplayCoordinator.
 */
package com.lansalor.safe.permissions

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.PermissionNavEvent
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentEnableActivityRecognitionBinding
import com.lansalor.safe.utils.extension.displayRequestId
import com.lansalor.safe.utils.extension.isActivityRecognitionEnabled
import com.google.firebase.crashlytics.FirebaseCrashlytics

class EnableActivityRecognitionFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentEnableActivityRecognitionBinding

    private val args: EnableActivityRecognitionFragmentArgs by navArgs()
    /**
     * Registered in a field initializer because AndroidX requires launchers to be registered
     * before the fragment is started. The callback runs after the system permission prompt closes.
     */
    private val activityRecognitionPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (!granted) {
                // A denial is only logged here; the event below still reports it, with granted
                // false.
                FirebaseCrashlytics.getInstance().log("Physical activity permission not granted")
            }
            navEvent(PermissionNavEvent(108, granted))
            // The dialog stays open while the system prompt shows, because
            // requestActivityRecognitionPermission returned false. It is closed here once the
            // result is known.
            dismissNow()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEnableActivityRecognitionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val requestCode = args.requestCode
        // Picks the description for normal mode. For example, requestCode 10 gives the family
        // safety text and 11 gives the car crash text. The default 0, or any other value, gives
        // the generic message.
        val descriptionRes = when (requestCode) {
            REQUEST_FAMILY_SAFETY -> R.string.permission_family_safety_needs_activity_access
            REQUEST_CAR_SAFETY -> R.string.car_alert_crash_response_needs_access
            else -> R.string.enable_activity_recognition_message
        }

        // Settings mode ignores descriptionRes and keeps the button label defined in the layout.
        if (args.settingsAccessRequired) {
            binding.enableActivityRecognitionTitle.text =
                getString(R.string.activity_recognition_denied_title)
            binding.enableActivityRecognitionDescription.text =
                getString(R.string.enable_activity_recognition_message)
        } else {
            binding.enableActivityRecognitionTitle.text =
                getString(R.string.enable_activity_recognition_title)
            binding.enableActivityRecognitionDescription.text = getString(descriptionRes)
            binding.enableActivityRecognitionSettingsButton.text =
                getString(R.string.button_continue)
        }

        binding.enableActivityRecognitionSettingsButton.setOnClickListener {
            if (args.settingsAccessRequired) {
                // Builds a "package:" URI for this app so the settings screen opens on its details
                // page. The dialog is dismissed before the activity starts.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri =
                    Uri.fromParts("package", requireActivity().packageName, null)
                intent.data = uri
                dismiss()
                startActivity(intent)
            } else if (requestActivityRecognitionPermission()) {
                dismiss()
            }
        }

        binding.enableActivityRecognitionCloseButton.setOnClickListener {
            // Only normal mode reports closing as a refusal; settings mode closes without sending
            // an event.
            if (!args.settingsAccessRequired) {
                navEvent(PermissionNavEvent(108, false))
            }
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The coordinator is notified before the superclass dismissal runs.
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(
                ViewType.EnableActivityRecognition,
                this.displayRequestId(),
            )
        )
        super.onDismiss(dialog)
    }

    // Returns true when the dialog can be dismissed right away.
    private fun requestActivityRecognitionPermission(): Boolean {
        val context = context
        // A null context (fragment detached) skips this block and falls through, reporting granted
        // true.
        if (context != null && !context.isActivityRecognitionEnabled()) {
            // ACTIVITY_RECOGNITION became a runtime permission in API 29 (Q). Below that there is
            // nothing to request, so it is reported as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activityRecognitionPermissionLauncher.launch("android.permission.ACTIVITY_RECOGNITION")
                return false
            } else {
                navEvent(PermissionNavEvent(108, true))
                return true
            }
        }

        // Reached when the permission is already enabled.
        navEvent(PermissionNavEvent(108, true))
        return true
    }

    override fun createViewModel() {
        // Uses a plain BaseViewModel; this screen keeps no state of its own in it.
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }

    companion object {
        /**
         * Compared with args.requestCode in onViewCreated to choose the description.
         */
        const val REQUEST_FAMILY_SAFETY = 10
        const val REQUEST_CAR_SAFETY = 11
    }
}
