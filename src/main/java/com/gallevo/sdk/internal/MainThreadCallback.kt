package com.gallevo.sdk.internal

import android.os.Handler
import com.gallevo.sdk.GallevoBusinessHoursOperationResult
import com.gallevo.sdk.GallevoRefreshBusinessHoursCallback
import com.gallevo.sdk.GallevoShiftDetail

internal class MainThreadCallback(private val callback: GallevoRefreshBusinessHoursCallback):
    GallevoRefreshBusinessHoursCallback {
    private val mainHandler: Handler = SdkUtils.createMainHandler()

    override fun onCompletion(shiftDetail: GallevoShiftDetail?, result: GallevoBusinessHoursOperationResult) {
        mainHandler.post({callback.onCompletion(shiftDetail, result)})
    }
}
