/*
 * Dispatches a bridge call to a Kotlin callable chosen from three maps by the payload action:
 * "get" reads a property, "set" writes one, and any other action names a function. Arguments are
 * matched to the callable's parameters by name from the payload message. Optional parameters that
 * are left out fall back to their defaults, and suspend functions are awaited. An unknown name
 * raises UnsupportedActionException. A missing required argument, or arguments that callBy
 * rejects, raise ActionInvocationException.
 */
package com.lansalor.webextension.jscall

import com.lansalor.webextension.jscall.exception.ActionInvocationException
import com.lansalor.webextension.jscall.exception.UnsupportedActionException
import kotlin.reflect.KCallable
import kotlin.reflect.KParameter
import kotlin.reflect.full.callSuspendBy

class JsCallExecutor(
        private val getPropertyActions: Map<String, KCallable<Any?>>,
        private val setPropertyActions: Map<String, KCallable<Any?>>,
        private val functionsActions: Map<String, KCallable<Any?>>
) {

    suspend fun execute(payload: JsCallPayload): Any? {
        return when (payload.action) {
            // Getters receive an empty argument map, so a getter with any required parameter
            // raises ActionInvocationException.
            GET_PROPERTY_ACTION -> executeGetPropertyAction(payload.message["property"].toString())
            SET_PROPERTY_ACTION -> {
                val property = payload.message["property"].toString()
                // A missing or null value is rejected here, before any setter lookup.
                val value = payload.message["value"]
                        ?: throw UnsupportedActionException("Can't get 'value' for 'set property'. Payload message: ${payload.message}")
                executeSetPropertyAction(property, value)
            }
            else -> executeFunctionAction(payload.action, payload.message)
        }
    }

    private fun executeGetPropertyAction(property: String): Any? {
        val getPropertyAction = getPropertyActions[property]
                ?: throw UnsupportedActionException("Unsupported 'get' property: $property")
        val callParams = getCallableParameters(getPropertyAction, emptyMap())
        return try {
            getPropertyAction.callBy(callParams)
        } catch (e: IllegalArgumentException) {
            throw ActionInvocationException("Can't invoke method '$getPropertyAction' with found parameters. Requested property: '$property'", e)
        }
    }

    private fun executeSetPropertyAction(property: String, value: Any) {
        val setPropertyAction = setPropertyActions[property]
                ?: throw UnsupportedActionException("Unsupported 'set' property: $property")
        // The setter must declare a parameter named value; the setter's own return value is
        // dropped.
        val params: Map<String, Any> = mapOf("value" to value)
        val callParams = getCallableParameters(setPropertyAction, params)
        try {
            setPropertyAction.callBy(callParams)
        } catch (e: IllegalArgumentException) {
            throw ActionInvocationException("Can't invoke method '$setPropertyAction' with found parameters. Requested property: '$property'", e)
        }
    }

    private fun getCallableParameters(
            callable: KCallable<Any?>,
            parametersMap: Map<String, Any?>
    ): Map<KParameter, Any?> {
        // Example: for fun f(a: String, b: Int = 1) and message {a: "x", c: 2}, this yields {a:
        // "x"}, so b keeps its default and the extra key c is ignored.
        val params: HashMap<KParameter, Any?> = HashMap()
        for (it in callable.parameters) {
            if (parametersMap.containsKey(it.name)) {
                params[it] = parametersMap[it.name]!!
            } else {
                if (!it.isOptional) {
                    throw ActionInvocationException("Can't find parameter '${it.name}' in passed callable: '$callable'")
                }
            }
        }
        return params
    }

    private suspend fun executeFunctionAction(action: String, params: Map<String, Any?>): Any? {
        val mapFunction = functionsActions[action]

        val callable = (mapFunction
                ?: throw UnsupportedActionException("Unsupported action: '${action}'"))
        val callParams = getCallableParameters(callable, params)
        try {
            // Suspend callables need callSuspendBy, which supplies the continuation; callBy
            // handles only ordinary ones.
            return when (callable.isSuspend) {
                true -> callable.callSuspendBy(callParams)
                else -> callable.callBy(callParams)
            }
        } catch (e: IllegalArgumentException) {
            throw ActionInvocationException("Can't invoke method '$callable' with found parameters. Requested action: '$action'", e)
        }
    }

    companion object {
        private const val GET_PROPERTY_ACTION = "get"
        private const val SET_PROPERTY_ACTION = "set"
    }
}
