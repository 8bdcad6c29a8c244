/*
 * Holds the About screen's version and release date in private MutableLiveData, exposed read-only
 * to the fragment, which triggers both loads.
 */
package com.lansalor.safe.dashboard.about

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansalor.data.datasources.utils.DataUtils
import com.lansalor.safe.base.BaseViewModel

class AboutViewModel : BaseViewModel() {

    private val _appVersion = MutableLiveData<String>()
    val appVersion: LiveData<String> = _appVersion

    private val _releaseDate = MutableLiveData<String>()
    val releaseDate: LiveData<String> = _releaseDate

    fun getVersionName(){
        val appVersion = DataUtils.getAPPVersion()
        // When DataUtils returns null, no value is set and the version text is left as the layout
        // defines it.
        appVersion?.let {
            _appVersion.value = it
        }
    }

    fun loadReleaseDate(){
        _releaseDate.value = "Nov 07, 2023"
    }
}
