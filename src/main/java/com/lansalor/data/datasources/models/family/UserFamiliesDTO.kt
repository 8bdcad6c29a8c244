/*
 * Wraps a list of UserFamilyDTO entries under a single items field.
 */
package com.lansalor.data.datasources.models.family

data class UserFamiliesDTO(
    val items: List<UserFamilyDTO>
)
