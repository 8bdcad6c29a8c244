/*
 * Lists what a presenter needs from the account profile screen. This covers opening the settings
 * screens and links, enabling logout and voice PIN, and setting the voice PIN text. It also covers
 * showing, picking, or removing the profile picture, and switching loading, content and scroll
 * state. Two methods take a parsing listener with the verify-user-secret and profile picture
 * responses, so the screen handles parsing and reports back through that listener.
 */
package com.lansalor.commonaccount.presentation.accountprofile

import com.lansalor.commonaccount.Model.ProfilePicture.Profile
import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse
import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse
import com.lansalor.commonaccount.handleResponseParsingListener
import com.lansalor.commonaccount.presentation.base.AccountBaseView

interface AccountProfileView:AccountBaseView {
    fun openAssistantPinSettingsScreen()
    fun openNameEmailSettingsScreen()
    fun openLoginSettingsScreen()
    fun setLogoutEnabled(enabled: Boolean)
    /**
     * The URL may be null.
     */
    fun openUrl(learnMoreUrl: String?)
    /**
     * Sets the voice PIN text to one of three states: disabled, enabled or not set.
     */
    fun setVoicePinTextDisabled()
    fun setVoicePinTextEnabled()
    fun setVoicePinTextNotSet()
    fun setVoicePinEnabled(enabled: Boolean)
    fun showVoiceVerificationSnackBar()
    fun handleVerifyUserSecretResponse(verifyUserSecretResponse: VerifyUserSecretResponse, handleListener: handleResponseParsingListener)
    fun handleProfilePictureResponse(profilePictureResponse: ProfilePictureResponse, handleListener: handleResponseParsingListener)
    fun setLoadingBackgroundVisibility(visible: Boolean)
    fun updateProfilePicture(profilePath: String?)
    fun setProfile(profile: Profile?)
    /**
     * The flag decides whether a remove option is offered in the dialog.
     */
    fun selectProfilePictureActionDialog(isButtonRemoveVisible: Boolean)
    fun openCameraToTakeImage()
    fun openGalleryToTakeImage()
    fun deleteProfilePicture()
    fun setContentAvailable(available: Boolean)
    fun scrollToTop()
}
