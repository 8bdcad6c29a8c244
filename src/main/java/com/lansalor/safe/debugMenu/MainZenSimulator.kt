package com.lansalor.safe.debugMenu

/**
 * Main variant ZenSimulator - does not handle ZEN simulation.
 */
class MainZenSimulator : ZenSimulator {
    /**
     * Called with the debug menu activity; this variant leaves it untouched.
     */
    override fun initialize(activity: DebugMenuActivity) {
        // Nothing to initialize
    }
}
