/*
 * Exposes build-level values, such as version names and build flags, to dependent components.
 */
package com.lansalor.commondi.component.app

interface AppBuildConfigProvider {

    val versionName: String

    val emulatedVersionCode: Long

    val emulatedVersionName: String

    val verisureEnabled: Boolean

    fun isInHouseBuild(): Boolean
}
