/*
 * Groups a family id with a nullable EntitlementDTO and nullable type and tracking-mode strings.
 */
package com.lansalor.data.datasources.models.family

import com.lansalor.data.datasources.models.user.EntitlementDTO

data class FamilyDTO(
    val familyId: String,
    val entitlement: EntitlementDTO?,
    val type: String?,
    val trackingMode: String?
)
