/*
 * Declares suspending account-management operations: loading profile screen data, logging out,
 * saving and reading the voice PIN value, and fetching user secret types.
 */
package com.lansalor.commonaccount.domain.repository

import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse
import com.lansalor.commonaccount.Model.VoicePIN.VoicePinValue
import com.lansalor.commonaccount.presentation.accountprofile.model.AccountProfileScreenData

interface AccountManagementRepository {
    suspend fun getAccountManagementData(): AccountProfileScreenData

    suspend fun logoutRequest()

    suspend fun saveVoicePinValue(voicePinValue: VoicePinValue)

    /**
     * This read pairs with saveVoicePinValue; the two voice PIN interactors call these methods.
     */
    suspend fun getVoicePinValue(): VoicePinValue

    /**
     * Failure comes back inside Result rather than as a thrown exception.
     */
    suspend fun getUserSecretTypes(): Result<VerifyUserSecretResponse>

}
