package com.lansalor.webextension.ui

import kotlin.reflect.KCallable
import kotlin.reflect.KParameter
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.isAccessible

sealed class JsBridgeCallable protected constructor(
    /**
     The name to be used from JavaScript for calling this function.

     - Parameters:
     - name: an identifier which has to be valid within the JavaScript code.
     */
    val name: String,
) {
    /**
     * Finds the subclass's single member named invoke; throws if there is none or more than one,
     * so subclasses must not overload invoke.
     */
    open val callable: KCallable<Any>
        // The subclasses are private inner classes, so reflection may call their invoke only once it
        // is made accessible.
        get() = this::class.members.single { it.name == "invoke" }.apply { isAccessible = true }.let { KCallableWrapper(this, it as KCallable<Any>) }

    /** Binds the instance parameter of [callable] to [instance], so callers only pass the remaining arguments. */
    private class KCallableWrapper(private val instance: Any, private val callable: KCallable<Any>) : KCallable<Any> {

        /**
         * The instance parameter is hidden so the bridge sees only the arguments it must supply.
         */
        override val parameters: List<KParameter>
            get() = callable.parameters.filter { it.kind != KParameter.Kind.INSTANCE }

        override fun callBy(args: Map<KParameter, Any?>): Any {
            // The bound instance is added only when the target declares an instance parameter;
            // otherwise args pass through unchanged.
            val instanceParameter = callable.parameters.firstOrNull { it.kind == KParameter.Kind.INSTANCE }
            val extendedArgs = when (instanceParameter) {
                null -> args
                else -> args + (instanceParameter to instance)
            }
            return callable.callBy(extendedArgs)
        }

        @Suppress("SpreadOperator")
        override fun call(vararg args: Any?): Any = when (callable.parameters.firstOrNull { it.kind == KParameter.Kind.INSTANCE }) {
            null -> callable.call(*args)
            else -> callable.call(instance, *args)
        }

        override val annotations: List<Annotation>
            get() = callable.annotations
        override val name: String
            get() = callable.name
        override val returnType: KType
            get() = callable.returnType
        override val typeParameters: List<KTypeParameter>
            get() = callable.typeParameters
        override val visibility: KVisibility?
            get() = callable.visibility
        override val isAbstract: Boolean
            get() = callable.isAbstract
        override val isFinal: Boolean
            get() = callable.isFinal
        override val isOpen: Boolean
            get() = callable.isOpen
        override val isSuspend: Boolean
            get() = callable.isSuspend
    }
}
