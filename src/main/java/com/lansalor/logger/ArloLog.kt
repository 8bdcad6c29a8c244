/*
 * Sends log calls at six severity levels to every Logger in one process-wide set. The registration
 * methods change that set under a lock on the set itself. Each level method forwards to logEvent,
 * which copies the set and calls every logger in it. A CrashlyticsLogger gets a force flag and no
 * ArloContext, while other loggers get the context. A logger must be added before the first log
 * call.
 */
package com.lansalor.logger

import androidx.annotation.IntDef
import com.lansalor.logger.common.ArloContext
import com.lansalor.logger.common.CrashlyticsLogger
import com.lansalor.logger.common.Logger
import java.util.Collections
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object ArloLog {

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        ASSERT_LEVEL,
        ERROR_LEVEL,
        WARN_LEVEL,
        INFO_LEVEL,
        DEBUG_LEVEL,
        VERBOSE_LEVEL
    )
    annotation class LogLevel

    /**
     * This is a LinkedHashSet, so a logger that is already present (by its equals) is not added
     * twice, and dispatch follows insertion order.
     */
    private val loggers = mutableSetOf<Logger>()

    @JvmStatic
    fun addLoggers(loggers: List<Logger>) {
        synchronized(this.loggers) {
            this.loggers.addAll(loggers)
        }
    }

    @JvmStatic
    fun addLogger(logger: Logger) {
        synchronized(loggers) {
            loggers.add(logger)
        }
    }

    @JvmStatic
    fun removeLogger(logger: Logger) {
        synchronized(loggers) {
            // require throws IllegalArgumentException when the logger is absent, so removing the
            // same logger twice fails on the second call.
            require(loggers.remove(logger)) { "Cannot remove logger which has not been added." }
        }
    }

    @JvmStatic
    fun removeLoggers() {
        synchronized(loggers) {
            loggers.clear()
        }
    }

    @JvmStatic
    fun getLoggers(): Set<Logger> {
        synchronized(loggers) {
            // The returned view is backed by the live set rather than a copy: it shows later
            // additions and removals, and callers cannot modify it.
            return Collections.unmodifiableSet(loggers)
        }
    }

    @JvmStatic
    fun loggerCount() = loggers.size

    @JvmStatic
    @JvmOverloads
    fun v(
        tag: String,
        msg: String?,
        throwable: Throwable? = null,
        forceLogToCrashlytics: Boolean = false,
        arloContext: ArloContext = ArloContext()
    ) {
        logEvent(
            VERBOSE_LEVEL,
            tag,
            msg,
            forceLogToCrashlytics = forceLogToCrashlytics,
            arloContext = arloContext,
            throwable = throwable
        )
    }

    /**
     * d and i take no throwable, so logEvent's throwable stays at its null default.
     */
    @JvmStatic
    @JvmOverloads
    fun d(
        tag: String,
        msg: String?,
        forceLogToCrashlytics: Boolean = false,
        arloContext: ArloContext = ArloContext()
    ) {
        logEvent(
            DEBUG_LEVEL,
            tag,
            msg,
            forceLogToCrashlytics = forceLogToCrashlytics,
            arloContext = arloContext
        )
    }

    @JvmStatic
    @JvmOverloads
    fun i(
        tag: String,
        msg: String?,
        forceLogToCrashlytics: Boolean = false,
        arloContext: ArloContext = ArloContext()
    ) {
        logEvent(
            INFO_LEVEL,
            tag,
            msg,
            forceLogToCrashlytics = forceLogToCrashlytics,
            arloContext = arloContext
        )
    }

    @JvmStatic
    @JvmOverloads
    fun w(
        tag: String,
        msg: String?,
        throwable: Throwable? = null,
        forceLogToCrashlytics: Boolean = false,
        arloContext: ArloContext = ArloContext()
    ) {
        logEvent(
            WARN_LEVEL,
            tag,
            msg,
            forceLogToCrashlytics = forceLogToCrashlytics,
            arloContext = arloContext,
            throwable = throwable
        )
    }

    @JvmStatic
    @JvmOverloads
    fun e(
        tag: String,
        msg: String?,
        throwable: Throwable? = null,
        forceLogToCrashlytics: Boolean = false,
        arloContext: ArloContext = ArloContext()
    ) {
        logEvent(
            ERROR_LEVEL,
            tag,
            msg,
            forceLogToCrashlytics = forceLogToCrashlytics,
            arloContext = arloContext,
            throwable = throwable
        )
    }

    @JvmStatic
    @JvmOverloads
    fun wtf(
        tag: String,
        msg: String?,
        throwable: Throwable? = null,
        forceLogToCrashlytics: Boolean = false,
        arloContext: ArloContext = ArloContext()
    ) {
        logEvent(
            ASSERT_LEVEL,
            tag,
            msg,
            forceLogToCrashlytics = forceLogToCrashlytics,
            arloContext = arloContext,
            throwable = throwable
        )
    }

    private fun logEvent(
        @LogLevel level: Int,
        tag: String,
        msg: String?,
        forceLogToCrashlytics: Boolean,
        arloContext: ArloContext,
        throwable: Throwable? = null
    ) {
        // This takes a snapshot of the set under the lock. Iteration happens outside the lock on
        // the snapshot, so loggers added or removed on another thread meanwhile are not seen.
        val loggers = synchronized(this.loggers) { this.loggers.toList() }
        // Any level call made before a logger is added, for example before initializeBaseLoggers,
        // throws IllegalArgumentException here.
        require(loggers.isNotEmpty()) { "Base system and file loggers have not been initialized." }
        loggers.forEach {
            // The CrashlyticsLogger branch must come first because it needs a different call:
            // forceLogToCrashlytics is passed as force and arloContext is dropped. Other loggers
            // never see the force flag.
            when (it) {
                is CrashlyticsLogger ->
                    it.log(
                        level,
                        msg,
                        throwable = throwable,
                        tag,
                        force = forceLogToCrashlytics
                    )
                else -> it.log(level, arloContext, tag, msg, throwable)
            }
        }
    }

    /**
     * Lower numbers are more severe, from ASSERT_LEVEL 0 to VERBOSE_LEVEL 5. These values differ
     * from android.util.Log's priority constants.
     */
    const val VERBOSE_LEVEL = 5
    const val DEBUG_LEVEL = 4
    const val INFO_LEVEL = 3
    const val WARN_LEVEL = 2
    const val ERROR_LEVEL = 1
    const val ASSERT_LEVEL = 0
}
