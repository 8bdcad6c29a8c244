/*
 * Carries one required, non-null push token string as a data-class value.
 */
package com.lansalor.data.datasources.models.smartDevices

data class UpdatePushTokenDTO(
    val pushToken: String
)
