/*
 * Stores the ActiveDriveInfo passed to the last set call, or null before any set call; get returns
 * it, and setting null clears it.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.ActiveDriveInfo;

public final class ActiveDriveInfoHolder {
    private ActiveDriveInfo activeDriveInfo;

    public final void setActiveDriveInfo(ActiveDriveInfo activeDriveInfo) {
        this.activeDriveInfo = activeDriveInfo;
    }

    public final ActiveDriveInfo getActiveDriveInfo() {
        return this.activeDriveInfo;
    }
}
