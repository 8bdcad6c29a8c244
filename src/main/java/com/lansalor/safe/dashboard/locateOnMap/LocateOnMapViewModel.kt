/*
 * Supplies the map screen with the device's current location and turns coordinates into an
 * address. loadCurrentLocation runs a use case in viewModelScope and publishes a non-null
 * latitude/longitude pair as a LatLng through currentLocation. Errors are only logged.
 * getLocationAddress calls the geocode provider directly and returns its result.
 */
package com.lansalor.safe.dashboard.locateOnMap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import com.google.android.gms.maps.model.LatLng

/**
 * The provider is a constructor parameter with a default, so it can be replaced when the view
 * model is constructed directly.
 */
class LocateOnMapViewModel(
    private val geocodeProvider: GeocodeProvider = GeocodeProviderImpl()
) : BaseViewModel() {

    private val _currentLocation = MutableLiveData<LatLng>()
    val currentLocation: LiveData<LatLng> = _currentLocation


    fun loadCurrentLocation() {
        // A new use case is built on every call, backed by the AlarmRepo singleton.
        val getCurrentLocationUseCase = GetCurrentLocationUseCase(AlarmRepo.getInstance())
        useCaseRunner(
                viewModelScope,
                { getCurrentLocationUseCase() },
                onSuccess = { pair ->
                    if (pair != null) {
                        ArloLog.d(TAG, "got current location: $pair")
                        _currentLocation.value = LatLng(pair.first, pair.second)
                    }

                },
                onError = { error: BaseException ->
                    ArloLog.d(TAG, "getCurrentLocation $error")
                }
        )
    }

    fun getLocationAddress(latitude: Double, longitude: Double): String {
        // Callers always get a String. When the provider returns null, an empty string stands in
        // for "no address".
        return geocodeProvider.getSingleLineAddress(latitude, longitude) ?: ""
    }
}
