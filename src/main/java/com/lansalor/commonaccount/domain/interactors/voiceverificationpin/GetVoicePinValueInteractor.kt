/*
 * Fetches the stored voice PIN value by passing the call straight to the repository, with no logic
 * of its own.
 */
package com.lansalor.commonaccount.domain.interactors.voiceverificationpin

import com.lansalor.commonaccount.Model.VoicePIN.VoicePinValue
import com.lansalor.commonaccount.domain.repository.AccountManagementRepository

class GetVoicePinValueInteractor(private val accountManagerRepository: AccountManagementRepository) {
    suspend fun execute(): VoicePinValue {
        return accountManagerRepository.getVoicePinValue()
    }
}
