/*
 * A component whose only content is the CamSdkUiInverseDependencies it was built from.
 */
package com.lansalor.commonaccount.di.inverse

import com.lansalor.commondi.component.base.BaseComponent

interface CamSdkUiInverseComponent : BaseComponent {
    val inverseDependencies: CamSdkUiInverseDependencies
}
