/*
 * Holds a component that needs external data to build. Call init(data) before get, which otherwise
 * throws IllegalArgumentException. clear logs the component and then drops it.
 */
package com.lansalor.commondi.holder

import com.lansalor.commondi.component.base.BaseComponent
import com.lansalor.logger.ArloLog

abstract class DataComponentHolder<Component : BaseComponent, Data> : BaseComponentHolder<Component> {

    private val tag = this::class.java.simpleName

    private var component: Component? = null

    override fun get(): Component {
        requireNotNull(component) { "${javaClass.simpleName} — component not found" }
        return component!!
    }

    /**
     * Repeat calls are ignored while a component exists, so new data takes effect only after
     * clear.
     */
    fun init(data: Data) {
        if (component == null) {
            component = build(data)
        }
    }

    override fun set(component: Component) {
        this.component = component
    }

    override fun clear() {
        ArloLog.i(tag, "Component $component was cleared")
        component = null
    }

    protected abstract fun build(data: Data): Component
}
