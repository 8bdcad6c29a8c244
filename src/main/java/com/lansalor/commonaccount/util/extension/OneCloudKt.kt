/*
 * Turns a callback-based CommonAccountManager request into a suspending call that returns a Result
 * instead of throwing. The caller's callMethod starts the request with the given callback and
 * returns its Retrofit Call. Each callback branch resumes the coroutine with either success or a
 * failure exception. Cancelling the coroutine cancels that Call.
 */
package com.lansalor.commonaccount.util.extension

import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.Controller.RestController
import com.lansalor.commonaccount.util.exception.OneCloudCommonException
import com.lansalor.commonaccount.util.exception.OneCloudResponseErrorException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call

suspend inline fun <T> CommonAccountManager.await(
    crossinline onSuccessResponseProcessInterceptor: (T) -> Boolean,
    crossinline callMethod: CommonAccountManager.(RestController.MethodsCallback<T>) -> Call<T>
) = suspendCancellableCoroutine<Result<T>> { continuation ->
    val task = callMethod(object : RestController.MethodsCallback<T> {
        // A null throwable still resumes the coroutine, as an "Unknown error" failure, so the
        // caller is never left suspended here.
        override fun failure(throwable: Throwable?) {
            throwable
                ?.let { continuation.resume(Result.failure(it)) }
                ?: continuation.resume(Result.failure(OneCloudCommonException("Unknown error")))
        }

        override fun success(response: T?) {
            response
                ?.let {
                    // A non-null body succeeds only if the interceptor accepts it. For example, if
                    // it returns false, the Result fails with a OneCloudResponseErrorException
                    // that wraps that body.
                    if (onSuccessResponseProcessInterceptor(it)) {
                        continuation.resume(Result.success(it))
                    } else {
                        continuation.resume(Result.failure(OneCloudResponseErrorException(it)))
                    }
                }
                ?: continuation.resume(Result.failure(OneCloudCommonException("Response is null")))
        }

        override fun error(error: String) {
            continuation.resume(Result.failure(OneCloudCommonException(error)))
        }
    })

    // Cancelling the coroutine also cancels the in-flight Retrofit call.
    continuation.invokeOnCancellation {
        task.cancel()
    }
}
