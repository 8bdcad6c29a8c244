/*
 * Builds its component lazily on the first get and keeps a strong reference to it until clear. The
 * next get after that builds a new one.
 */
package com.lansalor.commondi.holder

import com.lansalor.commondi.component.base.BaseComponent

abstract class ComponentHolder<Component : BaseComponent> : BaseComponentHolder<Component> {

    private var component: Component? = null

    override fun get(): Component {
        return component ?: build().also { set(it) }
    }

    override fun set(component: Component) {
        this.component = component
    }

    override fun clear() {
        component = null
    }

    protected abstract fun build(): Component
}
