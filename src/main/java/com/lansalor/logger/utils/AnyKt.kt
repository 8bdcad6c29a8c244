/*
 * TAG gives the fully qualified runtime class name of any receiver. JvmName exposes it to Java as
 * AnyKt.getTAG(obj).
 */
@file:JvmName("AnyKt")

package com.lansalor.logger.utils

val Any.TAG: String get() = this::class.java.name
