/*
 * Performance trace identifiers, each carrying a snake_case type string.
 */
package com.lansalor.domain.usecases.analytics.events

enum class PerformanceTrace(val type: String) {
    FAMILY_DATA_LOADED("family_data_loaded")
}
