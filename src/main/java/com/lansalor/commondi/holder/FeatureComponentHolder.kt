/*
 * Keeps its component only through a weak reference, so once nothing else holds it, the next get
 * builds a fresh one.
 */
package com.lansalor.commondi.holder

import com.lansalor.commondi.component.base.BaseComponent
import java.lang.ref.WeakReference

abstract class FeatureComponentHolder<Component : BaseComponent> : BaseComponentHolder<Component> {

    private var component: WeakReference<Component>? = null

    /**
     * A reference that was never set, was cleared or was collected all fall back to build.
     */
    override fun get(): Component {
        return component?.get() ?: build().also { set(it) }
    }

    override fun set(component: Component) {
        this.component = WeakReference(component)
    }

    override fun clear() {
        component = null
    }

    protected abstract fun build(): Component
}
