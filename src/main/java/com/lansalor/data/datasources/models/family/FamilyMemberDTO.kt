/*
 * Holds one member's id, birth date, phone, type, name and nested settings, with optional PIN
 * fields and coordinates.
 */
package com.lansalor.data.datasources.models.family

import com.lansalor.data.datasources.models.user.UserSettingsDTO

/**
 * Only trackingMode has a default, so Kotlin callers may omit it; the other nullable fields must
 * still be passed explicitly.
 */
data class FamilyMemberDTO(
    val userId: String,
    val dob: String,
    val pin: String?,
    val pinId: String?,
    val phoneNumber: String,
    val type: String,
    val name: String,
    val longitude: Double?,
    val latitude: Double?,
    val trackingMode: String? = null,
    val userSettings: UserSettingsDTO?
)
