/*
 * Marks a cancelled job, keeping the cancellation exception as its cause.
 */
package com.lansalor.domain.errors

class JobCancelledException(cause: Throwable? = null) : BaseException(cause)
