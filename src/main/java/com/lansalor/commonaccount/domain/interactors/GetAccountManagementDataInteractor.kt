/*
 * Suspends on the repository's account management data call and returns its value and type without
 * mapping.
 */
package com.lansalor.commonaccount.domain.interactors

import com.lansalor.commonaccount.domain.repository.AccountManagementRepository

class GetAccountManagementDataInteractor(private val accountManagerRepository: AccountManagementRepository) {
    suspend fun execute() = accountManagerRepository.getAccountManagementData()
}
