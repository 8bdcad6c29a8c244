/*
 * Runs the account profile screen as the passive view of an AccountProfilePresenter: taps on the
 * header, settings entries, learn-more link and logout are forwarded to the presenter, which calls
 * back the view methods here to update text, visibility and navigation. A picture change takes
 * this path: header tap, then presenter, then selectProfilePictureActionDialog, then the bottom
 * sheet's result through the child fragment manager, then camera or gallery, then a URI decoded by
 * Glide into a Bitmap, then an InputStream built on the IO dispatcher and passed to
 * presenter.onPictureReady. The binding exists only between onCreateView and onDestroyView, and
 * the choosers exist only after onViewCreated. Results from the voice PIN screen come back through
 * a launcher registered when the fragment is constructed.
 */
package com.lansalor.commonaccount.presentation.accountprofile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.lansalor.commonaccount.Model.ProfilePicture.Profile
import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse
import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.databinding.CamFragmentAccountProfileBinding
import com.lansalor.commonaccount.di.CamSdkModule
import com.lansalor.commonaccount.di.inverse.CamSdkInverseComponentHolder
import com.lansalor.commonaccount.domain.interactors.GetAccountManagementDataInteractor
import com.lansalor.commonaccount.domain.interactors.GetUserProfileHeaderInteractor
import com.lansalor.commonaccount.domain.interactors.GetUserSecretTypesInteractor
import com.lansalor.commonaccount.domain.interactors.LogoutRequestInteractor
import com.lansalor.commonaccount.domain.interactors.profilepicture.DeleteUserProfilePictureInteractor
import com.lansalor.commonaccount.domain.interactors.profilepicture.FetchUserProfilePictureInteractor
import com.lansalor.commonaccount.domain.interactors.profilepicture.GetOnUpdatedProfilePictureInteractor
import com.lansalor.commonaccount.domain.interactors.profilepicture.GetUserProfilePictureInteractor
import com.lansalor.commonaccount.domain.interactors.profilepicture.IsProfilePictureAvailableInteractor
import com.lansalor.commonaccount.domain.interactors.profilepicture.SetProfilePictureAvailableInteractor
import com.lansalor.commonaccount.domain.interactors.profilepicture.SetUserProfilePictureInteractor
import com.lansalor.commonaccount.domain.interactors.profilepicture.UpdateUserProfilePictureInteractor
import com.lansalor.commonaccount.domain.interactors.voiceverificationpin.GetVoicePinValueInteractor
import com.lansalor.commonaccount.domain.interactors.voiceverificationpin.SaveVoicePinValueInteractor
import com.lansalor.commonaccount.handleResponseParsingListener
import com.lansalor.commonaccount.presentation.accountprofile.choosepicture.ChoosePictureBottomSheetDialog
import com.lansalor.commonaccount.presentation.accountprofile.choosepicture.ChoosePictureResultAction
import com.lansalor.commonaccount.presentation.base.AccountProfileBaseFragment
import com.lansalor.commonaccount.presentation.extensions.bitmap.asInputStream
import com.lansalor.commonaccount.presentation.filepicker.CameraPhotoChooser
import com.lansalor.commonaccount.presentation.filepicker.GalleryFileChooser
import com.lansalor.commonaccount.presentation.permission.PermissionsChecker
import com.lansalor.commonaccount.router.AccountProfileRouter
import com.lansalor.commonaccount.util.Util
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountProfileFragment : AccountProfileBaseFragment<AccountProfileView, AccountProfilePresenter>(), AccountProfileView {

    /**
     * Backing field for binding; it is set in onCreateView and set to null in onDestroyView so the
     * fragment does not keep the view tree alive after its view is gone.
     */
    private var _binding: CamFragmentAccountProfileBinding? = null
    /**
     * These three are assigned in onViewCreated; using them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var permissionsChecker: PermissionsChecker
    private lateinit var cameraPhotoChooser: CameraPhotoChooser
    private lateinit var galleryFileChooser: GalleryFileChooser

    private var router: AccountProfileRouter = CamSdkModule.dependencies.accountProfileRouter

    /**
     * Throws when accessed while no view exists, for example from a callback that arrives after
     * onDestroyView.
     */
    private val binding: CamFragmentAccountProfileBinding
        get() = _binding ?: throw IllegalArgumentException("Required value was null.")

    /**
     * Registered in a property initializer because registerForActivityResult must be called before
     * the fragment reaches CREATED; calling it later throws. Only RESULT_OK notifies the
     * presenter, so a cancelled or failed PIN screen changes nothing.
     */
    private val verificationPinLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                presenter.onVerificationPinRemoved()
            }
        }

    /**
     * Arguments are positional, so their order must match the presenter constructor. Each
     * interactor wraps either the account management or the user info repository, except the last,
     * which comes from the inverse component holder.
     */
    override fun createPresenter(): AccountProfilePresenter {
        val dependencies = CamSdkModule.dependencies
        return AccountProfilePresenter(
            LogoutRequestInteractor(dependencies.accountManagementRepository),
            UpdateUserProfilePictureInteractor(dependencies.userInfoRepository),
            SetProfilePictureAvailableInteractor(dependencies.userInfoRepository),
            IsProfilePictureAvailableInteractor(dependencies.userInfoRepository),
            GetUserSecretTypesInteractor(dependencies.accountManagementRepository),
            GetVoicePinValueInteractor(dependencies.accountManagementRepository),
            SaveVoicePinValueInteractor(dependencies.accountManagementRepository),
            GetUserProfileHeaderInteractor(dependencies.userInfoRepository),
            GetAccountManagementDataInteractor(dependencies.accountManagementRepository),
            GetUserProfilePictureInteractor(dependencies.userInfoRepository),
            SetUserProfilePictureInteractor(dependencies.userInfoRepository),
            FetchUserProfilePictureInteractor(dependencies.userInfoRepository),
            DeleteUserProfilePictureInteractor(dependencies.userInfoRepository),
            GetOnUpdatedProfilePictureInteractor(dependencies.userInfoRepository),
            CamSdkInverseComponentHolder.get().inverseDependencies.isProfileContentAvailableInteractor()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Listeners are wired here, before onViewCreated, but they only reach the choosers on a
        // later click, by which time those fields are set.
        _binding = CamFragmentAccountProfileBinding.inflate(inflater)
        initView()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        permissionsChecker = PermissionsChecker(requireActivity(), this)
        // Created after permissionsChecker because the camera chooser needs it.
        cameraPhotoChooser = CameraPhotoChooser(permissionsChecker, requireContext(), this)
        galleryFileChooser = GalleryFileChooser(requireContext(), this)
        // Receives the choice made in ChoosePictureBottomSheetDialog, which is shown on this
        // childFragmentManager; the key must match the one the dialog sets its result under. With
        // this fragment as lifecycle owner, results are delivered only while it is at least
        // STARTED.
        childFragmentManager.setFragmentResultListener(
            "REQUEST_KEY",
            this
        ) { _, bundle ->
            val resultAction = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(
                    "RESULT_ACTION_KEY",
                    ChoosePictureResultAction::class.java
                )
            } else {
                bundle.getSerializable("RESULT_ACTION_KEY") as? ChoosePictureResultAction
            }
            resultAction?.let {
                when (it) {
                    ChoosePictureResultAction.TAKE_PICTURE_FROM_CAMERA -> openCameraToTakeImage()
                    ChoosePictureResultAction.CHOOSE_PICTURE_FROM_GALLERY -> openGalleryToTakeImage()
                    ChoosePictureResultAction.REMOVE_PICTURE -> presenter.onRemovePictureClicked()
                    else -> {}
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Only wires listeners and static text; data-dependent state such as PIN text and visibility
     * arrives later through presenter callbacks.
     */
    private fun initView() {
        with(binding.userProfileHeader) {
            setOnProfilePictureClickListener {
                presenter.onProfilePictureClicked()
            }

            // The header reports whether a picture is present, and the presenter can use this when
            // deciding which picture actions to offer.
            onPictureAvailableListener = { pictureAvailable ->
                presenter.onProfilePictureAvailable(pictureAvailable)
            }
        }

        with(binding.toLoginSettings) {
            setBackgroundResource(R.drawable.cam_entry_item_view_background)
            setOnClickListener {
                presenter.toLoginSettingsClicked()
            }
        }

        with(binding.toNameEmailItem) {
            setBackgroundResource(R.drawable.cam_entry_item_view_background)
            setOnClickListener {
                presenter.toNameEmailSettingsClicked()
            }
        }

        setAssistantPinText()

        with(binding.toVoiceVerificationPin) {
            setBackgroundResource(R.drawable.cam_entry_item_view_background)
            setOnClickListener {
                presenter.toVoiceVerificationPinClicked()
            }
        }

        binding.actionLogout.setOnClickListener {
            presenter.onLogoutClicked()
        }
    }

    /**
     * Builds "description learnMore" with only the trailing part clickable. For example, a
     * 20-character description and a 10-character link give length 31, so the span covers 21 to
     * 31.
     */
    private fun setAssistantPinText() {
        val description = resources.getString(R.string.cam_use_the_assistant)
        val learnMore = resources.getString(R.string.cam_learn_more)

        val completeDescription = SpannableStringBuilder(description)
        completeDescription.append(" ")
        completeDescription.append(learnMore)

        val learnMoreClickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                presenter.onLearnMoreUrlClicked()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The color is set only while attached to a context; otherwise the default link
                // color from super stays. The underline is always removed.
                context?.let { safeContext -> ds.color =  ContextCompat.getColor(safeContext, R.color.cam_ux_4_0_arlo_primary_color)}
                ds.isUnderlineText = false
            }
        }
        completeDescription.setSpan(
            learnMoreClickable,
            completeDescription.length - learnMore.length,
            completeDescription.length,
            0
        )
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight hides the selection tint shown on press.
        binding.assistantPinText.movementMethod = LinkMovementMethod.getInstance()
        binding.assistantPinText.setText(completeDescription, TextView.BufferType.SPANNABLE)
        binding.assistantPinText.highlightColor = Color.TRANSPARENT
    }

    override fun handleVerifyUserSecretResponse(
        response: VerifyUserSecretResponse,
        handleListener: handleResponseParsingListener
    ) {
        // When the fragment is detached, the response is not parsed here and the listener is not
        // invoked from this method.
        activity?.let { safeActivity ->
            Util.handleResponseCodeParsing(safeActivity, response, handleListener)
        }
    }

    override fun handleProfilePictureResponse(
        response: ProfilePictureResponse,
        handleListener: handleResponseParsingListener
    ) {
        activity?.let { safeActivity ->
            Util.handleResponseCodeParsing(safeActivity, response, handleListener)
        }
    }

    override fun setVoicePinTextNotSet() {
        // The voice PIN entry has three states: "set up" and "enabled" show styled end text, while
        // disabled clears it.
        binding.toVoiceVerificationPin.setEndTextStyled(
            resources.getString(R.string.cam_set_up),
            R.style.CamTheme_arlo_4_0_cam_settings_list_item_desc
        )
    }

    override fun setVoicePinTextEnabled() {
        binding.toVoiceVerificationPin.setEndTextStyled(
            resources.getString(R.string.cam_alexa_pin_enabled),
            R.style.CamTheme_arlo_4_0_cam_settings_list_item_desc
        )
    }

    override fun setVoicePinTextDisabled() {
        binding.toVoiceVerificationPin.setEndText(null)
    }

    override fun scrollToTop() {
        binding.scrollView.smoothScrollTo(0, 0)
    }

    /**
     * A new dialog is created on each call. The remove option's visibility travels in its
     * arguments, and the user's choice returns to the listener set up in onViewCreated.
     */
    override fun selectProfilePictureActionDialog(isButtonRemoveVisible: Boolean) {
        ChoosePictureBottomSheetDialog().apply {
            arguments = bundleOf(
                "IS_BUTTON_REMOVE_VISIBLE_KEY" to isButtonRemoveVisible
            )
            show(this@AccountProfileFragment.childFragmentManager, ChoosePictureBottomSheetDialog.TAG)
        }
    }

    override fun updateProfilePicture(profilePicture: String?) {
        binding.userProfileHeader.setProfilePicture(profilePicture)
    }

    /**
     * Glide decodes the URI into a Bitmap with centerCrop then fitCenter applied. A failure
     * reports a generic error through showAnonymousError.
     */
    private fun prepareImageForUploading(uri: Uri) {
        Glide.with(requireContext())
            .asBitmap()
            .load(uri)
            .apply(RequestOptions().centerCrop().fitCenter())
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    showAnonymousError()
                }

                override fun onResourceReady(
                    bitmap: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    onBitmapLoaded(bitmap)
                }

                // The bitmap is handed off as soon as it is ready and not kept, so there is
                // nothing to release here.
                override fun onLoadCleared(placeholder: Drawable?) {
                    // Do nothing
                }
            })
    }

    /**
     * A null view lifecycle owner means the view is gone, so the picture is dropped. The coroutine
     * is tied to the view lifecycle and is cancelled if the view is destroyed; the stream is built
     * on IO, and the presenter is called back on the main thread.
     */
    private fun onBitmapLoaded(bitmap: Bitmap) {
        val owner = viewLifecycleOwnerLiveData.value ?: return
        owner.lifecycleScope.launch {
            val inputStream = withContext(Dispatchers.IO) {
                bitmap.asInputStream()
            }
            presenter.onPictureReady(inputStream)
        }
    }

    /**
     * A null URI may mean the user cancelled or permission was refused. The permission message is
     * shown only when CAMERA is still not granted; otherwise a null result is silent.
     */
    override fun openCameraToTakeImage() {
        cameraPhotoChooser.getPhotoFromCamera(
            context?.getString(R.string.cam_photo_chooser_allow_camera_permission_message)) { uri ->
            if (uri != null) {
                prepareImageForUploading(uri)
            } else {
                context?.let {
                    val  permissionStatus = ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA)
                    if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                        val message = getString(R.string.cam_enable_camera_permission)
                        showMessage(message)
                    }
                }
            }
        }
    }

    override fun openGalleryToTakeImage() {
        // Restricts the picker to image MIME types; a null URI, such as from a cancelled pick, is
        // ignored.
        galleryFileChooser.getFileFromGallery(arrayOf("image/*")) { uri ->
            if(uri != null) {
                prepareImageForUploading(uri)
            }
        }
    }

    override fun deleteProfilePicture() = binding.userProfileHeader.deleteProfilePicture()

    /**
     * with returns its last expression, so the trailing Unit makes this match the interface's Unit
     * return. Disabling content also blocks all three settings entries.
     */
    override fun setContentAvailable(available: Boolean) = with(binding) {
        userProfileHeader.isContentShowingAllowed = available
        toNameEmailItem.isEnabled = available
        toLoginSettings.isEnabled = available
        toVoiceVerificationPin.isEnabled = available
        Unit
    }

    override fun openUrl(url: String?) {
        // A null URL is ignored, and the string is converted to a Uri before it reaches the
        // router.
        url?.let { router.openUrl(it.toUri()) }
    }

    override fun setProfile(profile: Profile?) = binding.userProfileHeader.setProfile(profile)

    /**
     * The entry and its explanatory text are shown or hidden together.
     */
    override fun setVoicePinEnabled(enabled: Boolean) = with(binding) {
        toVoiceVerificationPin.isVisible = enabled
        assistantPinText.isVisible = enabled
    }

    override fun setLogoutEnabled(enabled: Boolean) {
        binding.actionLogout.isVisible = enabled
    }

    override fun setLoadingBackgroundVisibility(visible: Boolean) {
        binding.loadingBackground.isVisible = visible
    }

    override fun openLoginSettingsScreen() {
        router.openLoginSettings()
    }

    override fun openNameEmailSettingsScreen() {
        router.openNameEmailSettings()
    }

    override fun openAssistantPinSettingsScreen() {
        // Passing the launcher routes the PIN screen's result to verificationPinLauncher.
        router.openVoiceVerificationPinForResult(verificationPinLauncher)
    }

    override fun showVoiceVerificationSnackBar() {
        // Shows the removal notice in the banner container; it is skipped when the fragment is not
        // attached to an activity.
        activity?.let {safeActivity ->
            with(binding) {
                Util.voiceVerificationSnackBar(
                    safeActivity,
                    voicePinBannerContainer.bannerLayout,
                    voicePinBannerContainer.voicePinBannerText,
                    safeActivity.resources.getString(R.string.cam_voice_pin_removed)
                )
            }
        }
    }
}
