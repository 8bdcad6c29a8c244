/*
 * A Dagger component with one input, a CamSdkUiInverseDependencies instance, which Dagger exposes
 * directly as inverseDependencies.
 */
package com.lansalor.commonaccount.di.inverse

import dagger.Component

@Component(dependencies = [CamSdkUiInverseDependencies::class])
interface CamSdkUiInverseDaggerComponent : CamSdkUiInverseComponent {

    @Component.Factory
    interface Factory {
        fun create(dependencies: CamSdkUiInverseDependencies): CamSdkUiInverseComponent
    }
}
