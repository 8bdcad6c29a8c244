/*
 * Stores a component supplied from outside and never builds one. get throws
 * IllegalArgumentException until set is called, and again after clear.
 */
package com.lansalor.commondi.holder

import com.lansalor.commondi.component.base.BaseComponent

abstract class SimpleComponentHolder<Component : BaseComponent> : BaseComponentHolder<Component> {

    private var component: Component? = null

    override fun get(): Component {
        requireNotNull(component) { "${javaClass.simpleName} — component not found" }
        return component!!
    }

    override fun set(component: Component) {
        this.component = component
    }

    override fun clear() {
        component = null
    }
}
