/*
 * Immutable data holder for platform details; all four String fields are non-null.
 */
package com.lansalor.domain.usecases.user.smartDevices

data class PlatformEntity(
    val os: String, val version: String,
    val model: String, val arloVersion: String
)
