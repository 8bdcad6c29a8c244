package com.gallevo.sdk.manager

import android.content.BroadcastReceiver
import android.content.Context
import com.gallevo.sdk.dataprovider.HmsActivityService
import com.gallevo.sdk.dataprovider.HmsLocationService
import com.gallevo.sdk.utilities.MobileServicesHelper

/**
 * Plug-in that brings Huawei Mobile Services support: the SDK looks it up with
 * [java.util.ServiceLoader] and, when one is on the class path, gets its HMS location, activity
 * and geofence services from it.
 */
interface ServiceManagerFactory {
    fun getMobileServicesHelper(): MobileServicesHelper

    fun getHmsLocationService(): HmsLocationService

    /**
     * Unlike the other services this is a property. Java callers reach it through
     * getHmsActivityService().
     */
    val hmsActivityService: HmsActivityService

    fun createGeofenceManager(context: Context, receiverClass: Class<out BroadcastReceiver>): GeofenceManager
}
