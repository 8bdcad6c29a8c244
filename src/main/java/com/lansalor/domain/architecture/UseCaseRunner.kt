/*
 * Launches a use case in the caller's scope, running preAction, then action, and handing the
 * result to onResult. A BaseException thrown by these steps is logged and passed to onError inside
 * the coroutine. Any other exception reaches the attached handler, which logs it with the
 * invocation context and converts it through returnBaseException before calling onError. The
 * returned Job lets the caller cancel or join the work.
 */
package com.lansalor.domain.architecture

import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.errors.returnBaseException
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class UseCaseRunner {

    operator fun <Result : Any?> invoke(
        scope: CoroutineScope,
        action: suspend () -> Result,
        preAction: suspend () -> Unit = { },
        onResult: suspend (Result?) -> Unit = {},
        onError: (BaseException) -> Unit = { },
        invocationContext: Any? = null
    ): Job {

        val coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                ArloLog.e(this@UseCaseRunner.TAG, "Invocation context: $invocationContext; \nCoroutine error: $exception", exception)
                onError.invoke(returnBaseException(exception))
            }
        }

        return scope.plus(coroutineExceptionHandler).launch {
            try {
                preAction.invoke()
                // onResult runs only after action returns, so it never receives a value from a
                // failed action.
                action.invoke().also {
                    onResult.invoke(it)
                }
            } catch (exception: BaseException) {
                ArloLog.e(TAG, exception.message, exception)
                onError.invoke(exception)
            }
        }
    }
}
