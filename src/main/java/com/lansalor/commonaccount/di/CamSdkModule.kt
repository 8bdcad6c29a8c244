/*
 * Holds one process-wide CamSdkDependencies, assigned only through init; reading dependencies
 * before init throws UninitializedPropertyAccessException.
 */
package com.lansalor.commonaccount.di

@Deprecated("Use [CamSdkApiComponentHolder]")
object CamSdkModule {
    lateinit var dependencies: CamSdkDependencies
        private set

    fun init(dependencies: CamSdkDependencies) {
        this.dependencies = dependencies
    }
}
