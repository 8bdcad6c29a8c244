package com.lansalor.safe.dashboard.popups

/**
 * Priority of a display request. Each level carries a numeric [priority]:
 *                                                      HIGHEST - 100
 *                                                      HIGHER - 50
 *                                                      HIGH - 10
 *                                                      NORMAL - 3
 *                                                      LOW - 1
 */
enum class DisplayPriority(val priority: Int) {
    /** Priority - 1 */
    LOW(priority = 1),

    /** Priority - 3 */
    NORMAL(priority = 3),

    /** Priority - 10 */
    HIGH(priority = 10),

    /** Priority - 50 */
    HIGHER(priority = 50),

    /** Priority - 100 */
    HIGHEST(priority = 100),
}
