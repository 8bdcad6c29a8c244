@file:JvmName("LoggerUtils")

package com.lansalor.logger.utils

import android.content.Context
import java.io.File

/**
 * Same as [TAG], for callers that write it as a call.
 */
fun Any.getTAG(): String = TAG

@JvmName("tagOf")
fun getTAG(any: Any): String = any.TAG

/**
 * The folder the file logger writes to; LogCatUtils packs and clears it.
 */
fun getLogDir(context: Context): File = File(context.cacheDir, LOG_DIR_NAME).apply { mkdirs() }

private const val LOG_DIR_NAME = "logs"
