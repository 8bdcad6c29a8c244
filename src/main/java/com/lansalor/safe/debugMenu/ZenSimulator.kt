package com.lansalor.safe.debugMenu

/**
 * Interface for ZEN simulation from the debug menu.
 */
interface ZenSimulator {
    /**
     * Hook run by the debug menu so a variant can attach its own ZEN controls.
     */
    fun initialize(activity: DebugMenuActivity)
}
