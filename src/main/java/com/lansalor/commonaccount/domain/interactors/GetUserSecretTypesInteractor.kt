/*
 * Suspends on the repository's user secret type lookup and returns its
 * Result<VerifyUserSecretResponse> unchanged, whether it is a success or a failure.
 */
package com.lansalor.commonaccount.domain.interactors

import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse
import com.lansalor.commonaccount.domain.repository.AccountManagementRepository

class GetUserSecretTypesInteractor(private val accountManagerRepository: AccountManagementRepository) {
    suspend fun execute(): Result<VerifyUserSecretResponse> = accountManagerRepository.getUserSecretTypes()
}
