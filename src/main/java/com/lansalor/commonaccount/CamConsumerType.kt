/*
 * Lists two consumer types, SECURE and SAFE, with no extra data.
 */
package com.lansalor.commonaccount

enum class CamConsumerType {
    SECURE,
    SAFE
}
