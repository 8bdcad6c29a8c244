/*
 * Builds the check-in screen's UI configuration, hiding the bottom navigation bar.
 */
package com.lansalor.safe.dashboard.checkIn

import com.lansalor.safe.base.ScreenUiConfig

internal val CheckInScreenUiConfig: () -> ScreenUiConfig = {
    ScreenUiConfig
        .builder()
        .showBottomNavBar(false)
        .build()
}
