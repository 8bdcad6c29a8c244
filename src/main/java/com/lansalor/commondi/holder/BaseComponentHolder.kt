/*
 * Contract for objects that store a component, hand it out and drop it.
 */
package com.lansalor.commondi.holder

import com.lansalor.commondi.component.base.BaseComponent

interface BaseComponentHolder<Component : BaseComponent> {

    fun get(): Component

    fun set(component: Component)

    fun clear()
}
