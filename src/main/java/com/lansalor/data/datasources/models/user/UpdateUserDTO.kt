/*
 * Phone number and address must be passed but may be null; date of birth defaults to null.
 */
package com.lansalor.data.datasources.models.user

data class UpdateUserDTO(
    val phoneNumber: String?,
    val address: String?,
    val dateOfBirth: String? = null
)
