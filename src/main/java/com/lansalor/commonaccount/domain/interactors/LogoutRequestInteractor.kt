/*
 * Suspends until the repository's logout request returns and drops any value it yields; exceptions
 * from that call reach the caller.
 */
package com.lansalor.commonaccount.domain.interactors

import com.lansalor.commonaccount.domain.repository.AccountManagementRepository

class LogoutRequestInteractor(private val accountManagerRepository: AccountManagementRepository) {
    suspend fun execute() {
        accountManagerRepository.logoutRequest()
    }
}
