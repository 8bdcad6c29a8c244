/*
 * Singleton holder that builds the application component from the supplied dependencies. Call init
 * before get, or get fails.
 */
package com.lansalor.commondi.component.app

import com.lansalor.commondi.holder.DataComponentHolder

object ApplicationComponentHolder : DataComponentHolder<ApplicationComponent, ApplicationComponentDependencies>() {

    override fun build(data: ApplicationComponentDependencies): ApplicationComponent {
        return DaggerApplicationComponentInternal.factory().create(data)
    }
}
