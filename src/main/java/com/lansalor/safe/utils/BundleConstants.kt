/*
 * Holds a constant string key for storing and reading a Bundle value.
 */
package com.lansalor.safe.utils

object BundleConstants {
    const val USER_NAME = "userName"
}
