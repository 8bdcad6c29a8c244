/*
 * Wraps a single tracking mode as a family-members tracking setting.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.usecases.contacts.TrackingModeType

data class FamilyMembersTrackingSettingEntity(val trackingMode: TrackingModeType)
