/*
 * Two optional flags, both null unless a caller supplies them.
 */
package com.lansalor.domain.usecases.user

data class AppSettingsEntity (
    val hasZenErrors: Boolean? = null,
    val hasZenWarnings: Boolean? = null
)
