/*
 * Groups first name, last name and phone number, all three non-null strings.
 */
package com.lansalor.data.datasources.models.contacts

data class EmergencyContactDTO(
    val firstName: String,
    val lastName: String,
    val phoneNumber: String
)
