/*
 * Lists the variants whose names select a configuration from the native library.
 */
package com.lansalor.generated

enum class SupportedConfiguration {
    Prod,
    Dev,
    Qa,
    Staging,
    Beta,
}
