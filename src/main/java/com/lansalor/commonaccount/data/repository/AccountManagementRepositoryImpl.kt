package com.lansalor.commonaccount.data.repository

import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse
import com.lansalor.commonaccount.Model.VoicePIN.VoicePinValue
import com.lansalor.commonaccount.domain.repository.AccountManagementRepository
import com.lansalor.commonaccount.presentation.accountprofile.model.AccountProfileScreenData
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.commonaccount.util.Constants
import com.lansalor.commonaccount.util.extension.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The account screen's settings come from the CommonAccountManager configuration, the voice PIN
 * state from PreferenceManager; logout goes to the host's OnLogoutRequestListener when it has set
 * one.
 */
class AccountManagementRepositoryImpl(
    private val cam: CommonAccountManager,
    private val preferenceManager: PreferenceManager,
) : AccountManagementRepository {

    override suspend fun getAccountManagementData() = AccountProfileScreenData(
        cam.learnMoreUrl,
        cam.alexaPinEnabled,
        cam.logoutButtonEnabled,
        getVoicePinValue(),
    )

    override suspend fun logoutRequest() = withContext(Dispatchers.Main) {
        // Runs on Main, so the host's listener is called on the UI thread. With no listener set,
        // cam.logout() runs instead.
        cam.onLogoutRequestListener?.onLogoutRequest() ?: cam.logout()
    }

    override suspend fun saveVoicePinValue(voicePinValue: VoicePinValue) {
        // Stores the enum's number, which is the form fromValue reads back.
        preferenceManager.voiceVerificationPIN = voicePinValue.value
    }

    /**
     * A number that fromValue does not know comes back as UNKNOWN, never as an exception.
     */
    override suspend fun getVoicePinValue() = VoicePinValue.fromValue(preferenceManager.voiceVerificationPIN)

    /**
     * Counts as success only when meta's code equals SUCCESS_CODE and a data block is present.
     * Anything else becomes a failed Result.
     */
    override suspend fun getUserSecretTypes(): Result<VerifyUserSecretResponse> = cam.await(
        { response -> response.meta?.code == Constants.SUCCESS_CODE && response.data != null },
        { callback -> getUserSecretTypes_MFA(accessToken, callback) },
    )
}
