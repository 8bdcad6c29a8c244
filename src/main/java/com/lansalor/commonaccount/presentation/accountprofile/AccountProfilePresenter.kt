/*
 * Presenter for an account profile screen that coordinates the view with a set of interactors for
 * the profile header, profile picture, voice PIN state, screen settings and logout. Binding sets
 * content availability, subscribes to profile picture updates and starts a picture fetch. Each
 * time the view becomes visible, the header and account management data are reloaded. The voice
 * PIN value goes from stored data to view text, and UNKNOWN or DELETING values trigger a server
 * check that saves the result and redraws. Server error responses come back through
 * handleOneCloudResponseError, which hands parsing to the view according to the response type.
 */
package com.lansalor.commonaccount.presentation.accountprofile

import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse
import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse
import com.lansalor.commonaccount.Model.VoicePIN.VoicePinValue
import com.lansalor.commonaccount.domain.interactors.GetAccountManagementDataInteractor
import com.lansalor.commonaccount.domain.interactors.GetUserProfileHeaderInteractor
import com.lansalor.commonaccount.domain.interactors.GetUserSecretTypesInteractor
import com.lansalor.commonaccount.domain.interactors.IsProfileContentAvailableInteractor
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
import com.lansalor.commonaccount.presentation.accountprofile.model.AccountProfileScreenData
import com.lansalor.commonaccount.presentation.base.AccountBasePresenter
import com.lansalor.commonaccount.util.Constants
import com.lansalor.commonaccount.util.exception.OneCloudCommonException
import com.lansalor.commonaccount.util.exception.OneCloudResponseErrorException
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * Every dependency is an interactor injected through the constructor; the presenter keeps no state
 * of its own except the screen data below.
 */
class AccountProfilePresenter(
    private val logoutRequestInteractor: LogoutRequestInteractor,
    private val updateUserProfilePictureInteractor: UpdateUserProfilePictureInteractor,
    private val setProfilePictureAvailableInteractor: SetProfilePictureAvailableInteractor,
    private val isProfilePictureAvailableInteractor: IsProfilePictureAvailableInteractor,
    private val getUserSecretTypesInteractor: GetUserSecretTypesInteractor,
    private val getVoicePinValueInteractor: GetVoicePinValueInteractor,
    private val saveVoicePinValueInteractor: SaveVoicePinValueInteractor,
    private val getUserProfileHeaderInteractor: GetUserProfileHeaderInteractor,
    private val getAccountManagementDataInteractor: GetAccountManagementDataInteractor,
    private val getUserProfilePictureInteractor: GetUserProfilePictureInteractor,
    private val setUserProfilePictureInteractor: SetUserProfilePictureInteractor,
    private val fetchUserProfilePictureInteractor: FetchUserProfilePictureInteractor,
    private val deleteUserProfilePictureInteractor: DeleteUserProfilePictureInteractor,
    private val getOnUpdatedProfilePictureInteractor: GetOnUpdatedProfilePictureInteractor,
    private val isProfileContentAvailableInteractor: IsProfileContentAvailableInteractor,
) : AccountBasePresenter<AccountProfileView>() {

    /**
     * Reassigned on every onViewVisible, so it holds the result of the most recent completed load.
     */
    private lateinit var accountProfileScreenData: AccountProfileScreenData

    /**
     * super.bind runs first because the calls below go through this.view. The update observer is
     * started before the fetch, and a successful fetch also refreshes the picture directly.
     */
    override fun bind(view: AccountProfileView) {
        super.bind(view)

        this.view?.setContentAvailable(isProfileContentAvailableInteractor())
        observeOnUpdatedProfilePicture()
        fetchUserProfilePicture()
    }

    /**
     * The offline error is only shown here, with no return, so the header and screen data loads
     * still start without a network.
     */
    override fun onViewVisible() {
        super.onViewVisible()
        if (view?.isNetworkAvailable == false) {
            view?.showInternetConnectionError()
        }
        view?.scrollToTop()
        updateUserProfileData()
        updateScreenData()
    }

    private fun observeOnUpdatedProfilePicture() {
        // Runs for the lifetime of presenterScope. Each emission redraws the picture from what
        // getUserProfilePictureInteractor returns, and the emitted value itself is ignored.
        presenterScope.launch {
            getOnUpdatedProfilePictureInteractor.execute().collectLatest {
                refreshUserProfilePicture()
            }
        }
    }

    private fun fetchUserProfilePicture() {
        // Success redraws from the picture the interactor now returns, and failure goes through
        // processFetchUserProfilePictureFailure, so each fetch updates the view on both paths.
        execute {
            val result = fetchUserProfilePictureInteractor.execute()
            if (result.isSuccess) {
                refreshUserProfilePicture()
            }
            result.exceptionOrNull()?.let { processFetchUserProfilePictureFailure(it) }
        }
    }

    /**
     * Any failure first clears the stored picture by passing null and redraws, so the view drops
     * the old image. Only OneCloudResponseErrorException with meta code ERROR_CODE_400 can lead to
     * a dialog.
     */
    private fun processFetchUserProfilePictureFailure(throwable: Throwable) {
        setUserProfilePictureInteractor.execute(null)
        refreshUserProfilePicture()
        if (throwable is OneCloudResponseErrorException) {
            // Assumes the exception carries a ProfilePictureResponse, because the cast is not
            // checked.
            val response = throwable.response as ProfilePictureResponse
            if (response.meta?.code == Constants.ERROR_CODE_400) {
                response.meta?.error?.let {
                    // The error is compared as text, so for example a meta error whose string form
                    // is "9022" shows the session expired dialog, and unmatched codes show
                    // nothing.
                    val errorCode = it.toString()
                    when {
                        errorCode.equals("9328", true) -> {
                            view?.showAccessTokenRevokeDialog()
                        }
                        errorCode.equals("9025", true) || errorCode.equals(
                            "9022",
                            true
                        ) -> {
                            view?.showSessionExpiredDialog()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * No network call happens here. It pushes whatever the interactor currently returns, including
     * null after a failed fetch.
     */
    internal fun refreshUserProfilePicture() {
        view?.updateProfilePicture(getUserProfilePictureInteractor.execute())
    }

    private fun updateScreenData() {
        presenterScope.launch {
            // This property is lateinit and is assigned only here, so onLearnMoreUrlClicked does
            // nothing if it runs before this coroutine has finished at least once.
            accountProfileScreenData =
                withContext(Dispatchers.Default) { getAccountManagementDataInteractor.execute() }
            // These view updates run after withContext returns, on presenterScope's own dispatcher
            // rather than on Dispatchers.Default.
            view?.setVoicePinEnabled(accountProfileScreenData.isVoicePinEnabled)
            view?.setLogoutEnabled(accountProfileScreenData.isLogoutEnabled)
            updateVoicePinValueOnView(accountProfileScreenData.voicePinValue)
        }
    }

    /**
     * Returns Unit? because each branch is a null-safe view call. UNKNOWN and DELETING show
     * disabled text at once, then ask the server with isClicked false, so the settings screen is
     * never opened from here.
     */
    internal fun updateVoicePinValueOnView(voicePinValue: VoicePinValue): Unit? =
        when (voicePinValue) {
            VoicePinValue.NOT_SET -> view?.setVoicePinTextNotSet()
            VoicePinValue.ENABLED -> view?.setVoicePinTextEnabled()
            VoicePinValue.DISABLED -> view?.setVoicePinTextDisabled()
            VoicePinValue.UNKNOWN, VoicePinValue.DELETING -> {
                view?.setVoicePinTextDisabled()
                // request to check actual value
                getUserSecretTypes(false, voicePinValue)
            }
        }

    private fun updateUserProfileData() {
        presenterScope.launch {
            // The header is built on Dispatchers.Default, and setProfile runs back on
            // presenterScope's dispatcher.
            val profile = withContext(Dispatchers.Default) { getUserProfileHeaderInteractor() }
            view?.setProfile(profile)
        }
    }

    /**
     * While offline, DISABLED is saved in the background but the view text is not changed. Online,
     * a success with non-empty secret types gives ENABLED and an empty list gives NOT_SET. The
     * value is saved, then shown, and when isClicked is true the PIN settings screen opens. A
     * failure saves and shows DISABLED. updateVoicePinValueOnView only calls back here for UNKNOWN
     * or DELETING, so these outcomes cannot loop.
     */
    private fun getUserSecretTypes(isClicked: Boolean, voicePinValue: VoicePinValue) {
        if (view?.isNetworkAvailable == false) {
            view?.showInternetConnectionError()
            presenterScope.launch(Dispatchers.Default) {
                saveVoicePinValueInteractor.execute(VoicePinValue.DISABLED)
            }
            return
        }
        presenterScope.launch {
            // DELETING skips both startLoading and the matching stopLoading below, so the two
            // calls stay paired.
            if (voicePinValue != VoicePinValue.DELETING) {
                view?.startLoading()
            }
            getUserSecretTypesInteractor
                .execute()
                .onSuccess {
                    val value = if (it.data.types.isNotEmpty()) {
                        VoicePinValue.ENABLED
                    } else {
                        VoicePinValue.NOT_SET
                    }
                    saveVoicePinValueInteractor.execute(value)
                    updateVoicePinValueOnView(value)
                    if (isClicked) {
                        view?.openAssistantPinSettingsScreen()
                    }
                }
                .onFailure {
                    saveVoicePinValueInteractor.execute(VoicePinValue.DISABLED)
                    updateVoicePinValueOnView(VoicePinValue.DISABLED)
                    onRequestFinishedWithException(TAG, it)
                }
            if (voicePinValue != VoicePinValue.DELETING) {
                view?.stopLoading()
            }
        }
    }

    /**
     * The stored availability flag decides which options the action dialog offers.
     */
    fun onProfilePictureClicked() {
        presenterScope.launch {
            val isProfilePictureAvailable =
                withContext(Dispatchers.Default) { isProfilePictureAvailableInteractor.execute() }
            view?.selectProfilePictureActionDialog(isProfilePictureAvailable)
        }
    }

    /**
     * The server delete is only requested when a picture is marked available. Otherwise the view
     * is simply cleared, and in that case the network check above has already returned early when
     * offline.
     */
    fun onRemovePictureClicked() {
        if (view?.isNetworkAvailable == false) {
            view?.showInternetConnectionError()
            return
        }
        executeWithProgress {
            val isProfilePictureAvailable =
                withContext(Dispatchers.Default) { isProfilePictureAvailableInteractor.execute() }
            if (isProfilePictureAvailable) {
                deleteUserProfilePictureInteractor
                    .execute()
                    .onSuccess { view?.deleteProfilePicture() }
                    .onFailure { onDeletePictureFinishedWithException(it) }
            } else {
                view?.deleteProfilePicture()
            }
        }
    }

    /**
     * Both OneCloud exception types show the generic error, and any other throwable is passed to
     * the view as is.
     */
    private fun onDeletePictureFinishedWithException(error: Throwable) {
        ArloLog.e(TAG, "Request for delete picture has finished with exception", error)
        if (error is OneCloudCommonException || error is OneCloudResponseErrorException) {
            view?.showCommonError()
        } else {
            view?.showError(error)
        }
    }

    /**
     * The interactor's return value is not checked, so the screen finishes after any normal
     * return. If execute throws, the background is not hidden and finish is not called.
     */
    fun onLogoutClicked() {
        presenterScope.launch {
            view?.setLoadingBackgroundVisibility(true)
            logoutRequestInteractor.execute()
            view?.setLoadingBackgroundVisibility(false)
            view?.finish()
        }
    }

    /**
     * Unlike the neighbouring actions, this one opens its screen without checking the network.
     */
    fun toLoginSettingsClicked() {
        view?.openLoginSettingsScreen()
    }

    fun toNameEmailSettingsClicked() {
        if (view?.isNetworkAvailable == false) {
            view?.showInternetConnectionError()
            return
        }
        view?.openNameEmailSettingsScreen()
    }

    /**
     * NOT_SET and ENABLED open the screen directly. DISABLED first checks the server with
     * isClicked true, so the screen opens only if that check succeeds. UNKNOWN, DELETING and any
     * other value show the generic error.
     */
    fun toVoiceVerificationPinClicked() {
        if (view?.isNetworkAvailable == false) {
            view?.showInternetConnectionError()
            return
        }
        execute {
            when (val voicePinValue = getVoicePinValueInteractor.execute()) {
                VoicePinValue.NOT_SET, VoicePinValue.ENABLED -> {
                    view?.openAssistantPinSettingsScreen()
                }
                VoicePinValue.DISABLED -> {
                    getUserSecretTypes(true, voicePinValue)
                }
                else -> {
                    view?.showCommonError()
                }
            }
        }
    }

    /**
     * Sets NOT_SET locally without asking the server, because the removal has already finished
     * when this is called.
     */
    fun onVerificationPinRemoved() {
        execute {
            saveVoicePinValueInteractor.execute(VoicePinValue.NOT_SET)
            updateVoicePinValueOnView(VoicePinValue.NOT_SET)
            view?.showVoiceVerificationSnackBar()
        }
    }

    fun onLearnMoreUrlClicked() {
        if (view?.isNetworkAvailable == false) {
            view?.showInternetConnectionError()
            return
        }
        // Returns quietly if updateScreenData has not completed yet. A null or empty URL is also
        // ignored.
        if (!::accountProfileScreenData.isInitialized) return
        accountProfileScreenData.learnMoreUrl?.let {
            if (it.isNotEmpty()) {
                view?.openUrl(it)
            }
        }
    }

    /**
     * Dispatches on the runtime type of the response. Any other type is ignored, so onError is
     * never called for it.
     */
    override fun handleOneCloudResponseError(
        oneCloudResponse: Any,
        onError: (errorString: String) -> Unit
    ) {
        when (oneCloudResponse) {
            is VerifyUserSecretResponse -> {
                handleVerifyUserSecretResponseError(oneCloudResponse, onError)
            }
            is ProfilePictureResponse -> handleProfilePictureResponseError(
                oneCloudResponse,
                onError
            )
            else -> {}
        }
    }

    /**
     * A parse that succeeds does nothing, and only a failure forwards the view's error string to
     * onError.
     */
    private fun handleVerifyUserSecretResponseError(
        response: VerifyUserSecretResponse,
        onError: (errorString: String) -> Unit
    ) {
        view?.handleVerifyUserSecretResponse(response, object : handleResponseParsingListener {
            override fun onSuccess() {
            }

            override fun onFailure(errorString: String) {
                onError(errorString)
            }
        })
    }

    /**
     * Reached only on an error path, so even a parse that succeeds ends with the generic error,
     * after the image path is logged.
     */
    private fun handleProfilePictureResponseError(
        response: ProfilePictureResponse,
        onError: (errorString: String) -> Unit
    ) {
        ArloLog.e(
            TAG,
            "User profile picture was not loaded to BE. Please check uploading bitmap to URL. Image url is: ${response.data?.path}",
        )
        view?.handleProfilePictureResponse(response, object : handleResponseParsingListener {
            override fun onSuccess() {
                view?.showCommonError()
            }

            override fun onFailure(errorString: String) {
                onError(errorString)
            }
        })
    }

    /**
     * A null stream shows the generic error before the network check.
     */
    fun onPictureReady(inputStream: InputStream?) {
        if (inputStream == null) {
            view?.showCommonError()
            return
        }
        if (view?.isNetworkAvailable == false) {
            view?.showInternetConnectionError()
            return
        }
        executeWithProgress {
            // The upload runs on Dispatchers.IO. A success starts a fresh fetch, which redraws the
            // picture through refreshUserProfilePicture.
            withContext(Dispatchers.IO) {
                updateUserProfilePictureInteractor.execute(inputStream)
            }
                .onSuccess {
                    fetchUserProfilePicture()
                }
                .onFailure { onRequestFinishedWithException(TAG, it) }
            // The stream is closed after the upload whatever its result, and a close failure is
            // only logged.
            runCatching { inputStream.close() }.onFailure {
                ArloLog.e(TAG, "Cannot close input stream")
            }
        }
    }

    /**
     * Stores the flag through the interactor without updating the view.
     */
    fun onProfilePictureAvailable(available: Boolean) {
        setProfilePictureAvailableInteractor.execute(available)
    }
}
