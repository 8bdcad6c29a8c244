/*
 * Builds the UI inverse component by passing the dependencies object that the DataComponentHolder
 * base supplies into the Dagger-generated factory.
 */
package com.lansalor.commonaccount.di.inverse

import com.lansalor.commondi.holder.DataComponentHolder

object CamSdkInverseComponentHolder :
    DataComponentHolder<CamSdkUiInverseComponent, CamSdkUiInverseDependencies>() {
    override fun build(data: CamSdkUiInverseDependencies): CamSdkUiInverseComponent {
        return DaggerCamSdkUiInverseDaggerComponent
            .factory()
            .create(dependencies = data)
    }
}
