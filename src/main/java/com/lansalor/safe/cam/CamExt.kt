/*
 * True only for the Development and Qa configurations; every other configuration gives false.
 */
package com.lansalor.safe.cam

import com.lansalor.data.configuration.SafeConfiguration

fun SafeConfiguration.isEnvChangeAllowed() = this in listOf(SafeConfiguration.Development, SafeConfiguration.Qa)
