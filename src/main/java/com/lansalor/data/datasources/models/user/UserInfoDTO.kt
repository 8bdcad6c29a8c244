/*
 * Holds a user's profile; every field is required and non-null except hasPinCode and
 * singleFamilyId, which accept null.
 */
package com.lansalor.data.datasources.models.user

data class UserInfoDTO(
    val userId: String,
    val familyId: String,
    val firstName: String,
    val lastName: String,
    val dateOfBirth: String,
    val address: String,
    val phoneNumber: String,
    val isPhoneNumberVerified: Boolean,
    val hasPinCode: Boolean?,
    val singleFamilyId: String?
)
