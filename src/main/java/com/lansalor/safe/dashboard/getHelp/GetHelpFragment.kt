package com.lansalor.safe.dashboard.getHelp

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.domain.usecases.alarms.media.MediaType
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.PermissionsFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.databinding.FragmentGetHelpBinding
import com.lansalor.safe.utils.extension.navigate
import com.lansalor.safe.utils.extension.showWarningSnackbar
import java.io.File

/**
 * The status of an active alarm: the help updates as the backend reports them, where the alarm
 * is, and the way to cancel it with the PIN. On one's own alarm a video can be recorded and sent.
 */
class GetHelpFragment : PermissionsFragment<GetHelpViewModel>() {

    private val args: GetHelpFragmentArgs by navArgs()
    private val sharedViewModel: SharedViewModel by activityViewModels { provideBaseViewModelFactory() }

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    private var _binding: FragmentGetHelpBinding? = null
    private val binding get() = _binding!!

    private val getHelpAdapter = GetHelpAdapter()

    private var videoUri: Uri? = null

    /**
     * Registered as a field initializer because activity results must be registered before the
     * fragment is created.
     */
    private val captureVideo = registerForActivityResult(ActivityResultContracts.CaptureVideo()) { recorded ->
        val uri = videoUri
        // Nothing is uploaded if the recording wasn't saved or no URI was prepared.
        if (recorded && uri != null) uploadVideo(uri)
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this, provideBaseViewModelFactory())[GetHelpViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentGetHelpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.getHelpList.adapter = getHelpAdapter
        // When recording one's own alarm, or when no name is given, the generic title is shown.
        // Otherwise the title names the person.
        binding.getHelpTitle.text = if (args.shouldRecord || args.name.isNullOrBlank()) {
            getString(R.string.get_help_title)
        } else {
            getString(R.string.get_help_title_text, args.name)
        }

        // The alarm's own location until the view model reports a newer one.
        val latitude = args.latitude?.toDoubleOrNull()
        val longitude = args.longitude?.toDoubleOrNull()
        if (latitude != null && longitude != null) showAddress(latitude, longitude)
        viewModel.currentLocation.observe(viewLifecycleOwner) { (lat, lng) -> showAddress(lat, lng) }

        viewModel.alarmHistory.observe(viewLifecycleOwner) { history ->
            binding.progressCircular.visibility = if (history.isEmpty()) View.VISIBLE else View.GONE
            getHelpAdapter.setAlarmHistory(history)
        }
        // Once the alarm is closed or cancelled there is nothing left to cancel.
        viewModel.isAlarmActivated.observe(viewLifecycleOwner) { active ->
            binding.getHelpButton.visibility = if (active) View.VISIBLE else View.GONE
        }

        sharedViewModel.subscriptionPlanRequired.observe(viewLifecycleOwner) { planRequired ->
            binding.noSubscriptionDescription.visibility = if (planRequired) View.VISIBLE else View.GONE
            // This text is always the no-plan message. Only its visibility depends on
            // planRequired.
            binding.noSubscriptionDescription.text = getString(R.string.get_help_safety_contact_no_plan)
            binding.getHelpCallText.text = getString(
                if (planRequired) R.string.get_help_safety_contact_no_plan else R.string.get_help_safety_contact_alerted
            )
        }

        binding.getHelpButton.setOnClickListener {
            navigate(
                GetHelpFragmentDirections.actionGetHelpFragmentToEnterPinFragment(
                    isCancelMode = true,
                    alarmId = args.alertId.orEmpty(),
                    alarmForUserId = args.alarmForUserID.orEmpty(),
                    name = args.name.orEmpty()
                )
            )
        }

        // Only the person in danger records, on their own alarm.
        binding.recordCameraContainer.visibility = if (args.shouldRecord) View.VISIBLE else View.GONE
        binding.getHelpTapRecordText.text = getString(R.string.get_help_tap_record)
        // Recording starts only once the camera permission result arrives in
        // performPermissionResultAction.
        binding.recordCameraContainer.setOnClickListener { requestCameraPermission() }
        viewModel.mediaUploaded.observe(viewLifecycleOwner) {
            binding.cameraRecordingStatus.text = getString(R.string.camera_media_uploaded)
        }
        viewModel.couldNotSaveMedia.observe(viewLifecycleOwner) {
            binding.cameraRecordingStatus.text = getString(R.string.camera_media_error_uploading)
        }

        // Without an alert id the alarm status isn't observed, so history and the cancel button
        // get no updates.
        args.alertId?.let { viewModel.observeActiveAlarmStatus(it) }
    }

    private fun showAddress(latitude: Double, longitude: Double) {
        binding.swipeDispatchLocationStreet.text = viewModel.formatTwoLineAddress(latitude, longitude)
    }

    private fun recordVideo() {
        // The alert id and the current time make each recording a new file in the app's internal
        // files directory.
        val file = File(requireContext().filesDir, "alarm_${args.alertId}_${System.currentTimeMillis()}.${MediaType.VIDEO.extension}")
        // FileProvider throws IllegalArgumentException unless this authority is declared and its
        // paths cover filesDir.
        val uri = FileProvider.getUriForFile(requireContext(), FILE_PROVIDER_AUTHORITY, file)
        // Stored before launch so the result callback can find the file.
        videoUri = uri
        captureVideo.launch(uri)
    }

    private fun uploadVideo(uri: Uri) {
        val alarmId = args.alertId ?: return
        binding.cameraRecordingStatus.text = getString(R.string.camera_uploading_media)
        viewModel.getPresignedURL(MediaType.VIDEO) { media ->
            viewModel.uploadMediaToServer(media.presignedURL, uri, alarmId, media)
        }
    }

    override fun performPermissionResultAction(permission: Int, isGranted: Boolean) {
        ArloLog.d(TAG, "permission $permission result $isGranted")
        // Results for other permissions are ignored here.
        if (permission != REQUEST_CAMERA) return
        if (isGranted) recordVideo() else showWarningSnackbar(getString(R.string.permission_required_camera))
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private companion object {
        const val FILE_PROVIDER_AUTHORITY = "com.lansalor.safe.provider"
    }
}
