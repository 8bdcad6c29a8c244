package com.lansalor.domain

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.errors.UnExpectedException
import com.lansalor.logger.ArloLog
import com.lansalor.logger.common.ArloContext
import com.lansalor.logger.common.Logger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class UseCaseRunnerTest {
    private val serverError = LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError("500"))

    /** 12 divided by the parameter; a negative parameter fails as the backend would. */
    private inner class Divide : BaseUseCase<Int, Int>() {
        override suspend fun run(params: Int): Int = if (params < 0) throw serverError else 12 / params
    }

    @Before
    fun logger() = ArloLog.addLogger(object : Logger {
        override fun log(level: Int, context: ArloContext, tag: String, message: String?, throwable: Throwable?) {}
    })

    @After
    fun clear() = ArloLog.removeLoggers()

    @Test
    fun runnerHandsResultsToOnSuccessAndFailuresAsBaseExceptionsToOnError() = runBlocking {
        val outcomes = mutableListOf<Any?>()
        for (divisor in listOf(4, -1, 0)) {
            useCaseRunner(this, { Divide()(divisor) }, onSuccess = { outcomes += it }, onError = { outcomes += it }).join()
        }
        assertEquals(3, outcomes[0])
        assertSame(serverError, outcomes[1])
        assertTrue(outcomes[2] is UnExpectedException && (outcomes[2] as Throwable).cause is ArithmeticException)
    }
}
