/*
 * Four states for opening a resource: idle, in progress, completed, or out of memory.
 */
package com.lansalor.logger.loggers.file

enum class OpenResourceStatus {
    IDLE, IN_PROGRESS, COMPLETED, OUT_OF_MEMORY
}
