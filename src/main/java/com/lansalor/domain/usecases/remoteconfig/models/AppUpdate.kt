/*
 * Update entry holding version, action and URL as plain strings.
 */
package com.lansalor.domain.usecases.remoteconfig.models

data class AppUpdate(
    val version: String,
    val action: String,
    val url: String
)
