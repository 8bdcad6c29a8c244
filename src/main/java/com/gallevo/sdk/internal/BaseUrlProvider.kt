package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.GallevoRegion
import com.gallevo.sdk.database.GallevoSharedPreferences

internal object BaseUrlProvider{
    @JvmStatic
    internal fun getBaseUrl(context: Context): String {
        val configuration = GallevoSharedPreferences.getInstance(context).getGallevoConfiguration()
        if (configuration!!.region == GallevoRegion.EU){
            return "https://sdk-api.eu.service.example"
        }
        return "https://sdk-api.service.example"
    }
}
