/*
 * Pairs a user id and phone with a verification code, all required non-null strings.
 */
package com.lansalor.data.datasources.models.user

data class VerifyPhoneNumberDTO(
    val userId: String,
    val phone: String,
    val verificationCode: String
)
