/*
 * Holds a family's identifier and display name as one immutable record.
 */
package com.lansalor.data.datasources.models.family

data class FamilyResponseDTO(
    val familyId: String,
    val familyName: String,
)
