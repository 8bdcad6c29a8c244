/*
 * Stores a voice PIN value by passing it unchanged to the repository; it suspends, so callers run
 * it in a coroutine.
 */
package com.lansalor.commonaccount.domain.interactors.voiceverificationpin

import com.lansalor.commonaccount.Model.VoicePIN.VoicePinValue
import com.lansalor.commonaccount.domain.repository.AccountManagementRepository

class SaveVoicePinValueInteractor(private val accountManagementRepository: AccountManagementRepository) {
    suspend fun execute(voicePinValue: VoicePinValue) {
        accountManagementRepository.saveVoicePinValue(voicePinValue)
    }
}
