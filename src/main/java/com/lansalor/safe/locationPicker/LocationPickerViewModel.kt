/*
 * Supplies location data for picking a place: it fetches the device's last known location through
 * a use case run in viewModelScope and publishes it as LiveData, and it turns coordinates into a
 * one-line address on demand. The fetch is asynchronous, while the address lookup is a direct
 * call.
 */
package com.lansalor.safe.locationPicker

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.family.GetLastKnownLocationUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.base.BaseViewModel

class LocationPickerViewModel(
    private val geocodeProvider: GeocodeProvider = GeocodeProviderImpl(),
    private val lastKnownLocationUseCase: GetLastKnownLocationUseCase = GetLastKnownLocationUseCase(
        AlarmRepo.getInstance()
    ),
) : BaseViewModel() {

    /**
     * Set only by a successful non-null fetch, so observers see nothing when the use case fails or
     * returns null.
     */
    private val _lastLocation = MutableLiveData<Location>()
    val lastLocation: LiveData<Location> = _lastLocation


    fun getLastKnownLocation() {
        useCaseRunner(
            viewModelScope,
            {
                lastKnownLocationUseCase()
            },
            onSuccess = {
                if (it != null) {
                    ArloLog.d(getTAG(), "got current location: ${it}")
                    _lastLocation.value = it
                }
            },
            onError = {
                ArloLog.d(getTAG(), "lastKnownLocationUseCase $it")
            }

        )
    }

    /**
     * Runs on the caller's thread and returns an empty string, never null, when the provider finds
     * no address.
     */
    fun getLocationAddress(latitude: Double, longitude: Double): String {
        return geocodeProvider.getSingleLineAddress(
            latitude,
            longitude,
        ) ?: ""
    }
}
