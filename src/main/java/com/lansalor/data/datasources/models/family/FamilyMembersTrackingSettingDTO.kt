/*
 * Carries one non-null tracking-mode string.
 */
package com.lansalor.data.datasources.models.family

data class FamilyMembersTrackingSettingDTO(val trackingMode: String)
