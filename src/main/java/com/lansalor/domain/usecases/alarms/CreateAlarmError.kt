/*
 * Carries an optional string resource id and an optional fallback message for alarm creation
 * failures.
 */
package com.lansalor.domain.usecases.alarms

import androidx.annotation.StringRes

data class CreateAlarmError(
    @StringRes val stringErrorId: Int?,
    val defaultErrorMessage: String?
)
