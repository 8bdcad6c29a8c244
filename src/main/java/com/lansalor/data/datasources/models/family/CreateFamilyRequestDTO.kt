/*
 * Holds a single non-null family name as an immutable data class.
 */
package com.lansalor.data.datasources.models.family

data class CreateFamilyRequestDTO(
    val familyName: String
)
