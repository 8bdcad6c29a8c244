package com.lansalor.safe;

import com.lansalor.safe.debugMenu.MainZenSimulator;
import com.lansalor.safe.debugMenu.ZenSimulator;

/**
 * Build settings that the code reads; one build variant (main).
 */
public final class BuildConfig {
    /** The debug menu's ZEN simulator of this variant. */
    public static final Class<? extends ZenSimulator> zenSimulator = MainZenSimulator.class;

    private BuildConfig() {
    }
}
