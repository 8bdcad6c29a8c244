package com.lansalor.safe.base.dataProvider

/**
 * This interface is used for Activities which requires communication with DataProvider. E.g. A
 * particular type of information required in such activity.
 */
interface ArgumentHolder {

    /**
     * Simplification for receiving [DataProvider] from custom activity argument holder.
     */
    fun getDataProvider(): DataProvider?
}
