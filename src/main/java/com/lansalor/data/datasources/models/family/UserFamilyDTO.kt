/*
 * Describes one family together with its owner's identifier and first and last name.
 */
package com.lansalor.data.datasources.models.family

data class UserFamilyDTO(
    val familyId: String,
    val familyName: String,
    val familyOwner: String,
    val ownerFirstName: String,
    val ownerLastName: String
)
