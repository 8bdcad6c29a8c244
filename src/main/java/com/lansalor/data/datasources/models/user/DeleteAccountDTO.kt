package com.lansalor.data.datasources.models.user

/**
 * Body of the account deletion request: the account's credentials, checked again by the backend.
 */
data class DeleteAccountDTO(
    val email: String?,
    val password: String?
)
