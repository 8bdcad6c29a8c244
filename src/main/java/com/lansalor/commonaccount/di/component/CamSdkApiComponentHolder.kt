/*
 * Gives the ComponentHolder base a build step that creates the Dagger-generated internal component
 * from a new DependeciesImpl, returned as the public component type, and lets module code read it
 * back as the internal type.
 */
package com.lansalor.commonaccount.di.component

import com.lansalor.commonaccount.di.dependencies.DependeciesImpl
import com.lansalor.commondi.holder.ComponentHolder

object CamSdkApiComponentHolder : ComponentHolder<CamSdkApiPublicComponent>() {

    override fun build(): CamSdkApiPublicComponent {
        return DaggerCamSdkApiComponentInternal.factory().create(
            DependeciesImpl()
        )
    }

    // Gives module-internal access to the full internal component
    internal fun getInternal(): CamSdkApiComponentInternal {
        // Throws ClassCastException if get() returns anything other than a
        // CamSdkApiComponentInternal.
        return get() as CamSdkApiComponentInternal
    }
}
