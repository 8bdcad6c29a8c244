/*
 * Describes a contact with a required id, first name and phone; lastName, isAdmin and trackingMode
 * may be null.
 */
package com.lansalor.data.datasources.models.contacts

data class ResponseEmergencyContactDTO(
    val id: String,
    val firstName: String,
    val lastName: String?,
    val phone: String,
    var isAdmin: Boolean?,
    var trackingMode: String?
)
