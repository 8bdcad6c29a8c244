/*
 * Multiplies a value in seconds by 1000, so 5L becomes 5000L.
 */
@file:JvmName("TimeExtKt")

package com.lansalor.domain.utils

fun Long.toMilliseconds() = this * 1000L
