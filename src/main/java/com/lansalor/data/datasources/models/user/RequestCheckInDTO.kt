package com.lansalor.data.datasources.models.user

/**
 * Body of a check-in request to a family member: the message shown with it.
 */
data class RequestCheckInDTO(
    val message: String
)
